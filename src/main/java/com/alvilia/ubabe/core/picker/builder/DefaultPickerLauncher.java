/*
 * Turns a MediaPickerConfig into an Intent for MediaPickerActivity and starts it for a result from
 * the activity or fragment the launcher was built with. The config is held in one of two forms: a
 * value given through setConfig, or one that getConfig builds once from a lazily created builder
 * and then caches. start settles on the final value and falls back to a new MediaPickerConfig when
 * neither exists. Hosts are held weakly, so start does nothing once the host is gone or after
 * release.
 */
package com.alvilia.ubabe.core.picker.builder;

import static com.alvilia.ubabe.core.picker.constants.PickerExtras.EXTRA_CONFIG;
import static com.alvilia.ubabe.core.picker.constants.PickerExtras.REQUEST_CODE;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.mediapicker.data.config.MediaPickerConfig;
import com.alvilia.ubabe.core.mediapicker.feature.main.container.MediaPickerActivity;

import java.lang.ref.WeakReference;

/**
 * 默认的媒体选择器启动器，打开MediaPickerActivity并等待返回结果
 * */

class DefaultPickerLauncher implements PickerLauncher{

    /**
     * Created only on demand by getConfig; setConfig and release clear it.
     */
    private MediaPickerConfig.Builder configBuilder;

    /**
     * Either the value from setConfig or the cached result of getConfig; may stay null until
     * getConfig or start runs.
     */
    private MediaPickerConfig config;

    /**
     * Weak so the launcher does not keep its host alive; each constructor sets only one of the two
     * host refs.
     */
    private WeakReference<Activity> activityRef;

    private WeakReference<Fragment> fragmentRef;

    DefaultPickerLauncher(@NonNull Activity activity){
        this.activityRef=new WeakReference<>(activity);
    }

    DefaultPickerLauncher(@NonNull Fragment fragment){
        this.fragmentRef=new WeakReference<>(fragment);
    }

    private void ensureConfigBuilder(){
        if (configBuilder==null){
            configBuilder=new MediaPickerConfig.Builder();
        }
    }

    @Override
    public PickerLauncher setConfig(MediaPickerConfig config) {
        this.config=config;
        this.configBuilder=null;
        return this;
    }

    @Override
    public MediaPickerConfig getConfig() {
        // The first call with no config builds one from a fresh builder and caches it, so later
        // calls and start see the same object; this also runs after setConfig(null).
        if(this.config==null){
            ensureConfigBuilder();
            this.config=configBuilder.build();
        }
        return this.config;
    }

    @Override
    public void release() {
        // After this, start returns at once because both refs are null, while getConfig still
        // builds a new config from a fresh builder.
        this.activityRef=null;
        this.fragmentRef=null;
        this.config=null;
        this.configBuilder=null;
    }

    @Override
    public void start() {
        // Return quietly when no host can supply a Context: the activity ref is empty or cleared,
        // and the fragment is missing or not attached, so its getContext() is null.
        if((activityRef==null || activityRef.get()==null)
                && (fragmentRef==null || fragmentRef.get()==null
                    || fragmentRef.get().getContext()==null)){
            return;
        }
        // configBuilder is set only by getConfig(), and there only when config was still null, and
        // setConfig drops it. In that case config already came from this same builder, so
        // rebuilding it here drops nothing set through setConfig.
        if(configBuilder!=null){
            config=configBuilder.build();
        }
        // Reached when setConfig(null) was called or neither setConfig nor getConfig ran, so the
        // picker gets a plain new MediaPickerConfig.
        if(config==null){
            config=new MediaPickerConfig();
        }
        Context context=null;
        // The activity is preferred when both refs are alive, matching the launch branch below.
        if(activityRef!=null && activityRef.get()!=null){
            context=activityRef.get();
        }else if(fragmentRef!=null && fragmentRef.get()!=null){
            context=fragmentRef.get().getContext();
        }
        if(context==null){
            return;
        }
        Intent intent=new Intent(context,MediaPickerActivity.class);
        intent.putExtra(EXTRA_CONFIG,config);
        Activity host=null;
        // Launched from a fragment, the result goes to that fragment's onActivityResult with
        // REQUEST_CODE; from an activity, it goes to the activity's.
        if(activityRef!=null && activityRef.get()!=null){
            activityRef.get().startActivityForResult(intent,REQUEST_CODE);
            host=activityRef.get();
        }else if(fragmentRef!=null && fragmentRef.get()!=null){
            fragmentRef.get().startActivityForResult(intent,REQUEST_CODE);
            host=fragmentRef.get().getActivity();
        }
        // The slide transition is set right after startActivityForResult so it applies to this
        // launch; a fragment with no activity gives a null host and the transition is skipped.
        if(host!=null){
            host.overridePendingTransition(R.anim.mp_slide_in_right,R.anim.mp_slide_out_left);
        }
    }
}
