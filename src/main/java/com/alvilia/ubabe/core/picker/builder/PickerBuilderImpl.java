/*
 * Fluent builder that hands configuration and launch to a PickerLauncher and calls the optional
 * PickerListener before and after each step. Every method except release first calls ensureTarget,
 * which throws IllegalArgumentException when no live activity or fragment remains. Otherwise
 * ensureTarget creates a DefaultPickerLauncher for that host if no launcher was supplied. release
 * notifies the listener, releases the launcher and clears all state, so any later call except
 * release throws.
 */
package com.alvilia.ubabe.core.picker.builder;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.alvilia.ubabe.core.media.callback.ImageLoader;
import com.alvilia.ubabe.core.mediapicker.data.config.MediaFilter;
import com.alvilia.ubabe.core.mediapicker.data.config.MediaPickerConfig;

import java.lang.ref.WeakReference;

/**
 * 媒体选择器链式调用的内容实现类
 * */
class PickerBuilderImpl implements PickerBuilder{

    /**
     * May be null when the caller passes none; ensureTarget then fills it lazily with a
     * DefaultPickerLauncher for the live host.
     */
    private PickerLauncher launcher;

    /**
     * Each constructor sets only one of the two host refs; they are weak so the builder kept in
     * MediaPicker's static instance does not pin the host.
     */
    private WeakReference<Activity> activityRef;

    private WeakReference<Fragment> fragmentRef;

    /**
     * Optional; every hook call is guarded by a null check, so null means no notifications.
     */
    private PickerListener listener;

    /**
     * 使用安卓上下文实例来指定启动的上下文
     *     @param activity 安卓的上下文实例
     * */
    PickerBuilderImpl(@NonNull Activity activity, PickerLauncher launcher,
                             PickerListener listener){
        this.activityRef=new WeakReference<>(activity);
        this.launcher=launcher;
        this.listener=listener;
    }

    /**
     * 使用安卓上下文实例来指定启动的上下文
     *     @param fragment 安卓的上下文实例
     * */
    PickerBuilderImpl(@NonNull Fragment fragment, PickerLauncher launcher,
                             PickerListener listener){
        this.fragmentRef =new WeakReference<>(fragment);
        this.launcher=launcher;
        this.listener=listener;
    }

    @Override
    public PickerBuilder setListener(PickerListener listener){
        // Checked even here, so setting a listener on a builder whose host is gone throws.
        ensureTarget(activityRef, fragmentRef);
        this.listener=listener;
        return this;
    }

    @Override
    public PickerBuilder setConfig(MediaPickerConfig config) {
        ensureTarget(activityRef, fragmentRef);
        // onBeforeConfig sees the new config before the launcher holds it, and onAfterConfig sees
        // it after; with DefaultPickerLauncher a null config later makes start use a plain new
        // MediaPickerConfig.
        if (listener!=null){
            listener.onBeforeConfig(this, config);
        }
        launcher.setConfig(config);
        if(listener!=null){
            listener.onAfterConfig(this, config);
        }
        return this;
    }

    @Override
    public MediaFilter getFilter() {
        MediaFilter filter;
        ensureTarget(activityRef, fragmentRef);
        if (listener!=null){
            listener.onFilterRequested(this);
        }
        // With DefaultPickerLauncher and no config set, this getConfig call builds and caches a
        // config, so the filter comes from it and later calls read the same object.
        filter= launcher.getConfig().getFilter();
        if(listener!=null){
            listener.onFilterResolved(this,filter);
        }
        return filter;
    }

    @Override
    public ImageLoader getImageLoader() {
        ImageLoader loader;
        ensureTarget(activityRef,fragmentRef);
        if (listener!=null){
            listener.onImageLoaderRequested(this);
        }
        loader= launcher.getConfig().getImageLoader();
        if (listener!=null){
            listener.onImageLoaderResolved(this, loader);
        }
        return loader;
    }

    @Override
    public PickerLauncher getLauncher() {
        ensureTarget(activityRef,fragmentRef);
        if(listener!=null){
            listener.onLauncherGet(this,launcher);
        }
        return launcher;
    }

    @Override
    public void release() {
        // No ensureTarget here, so release works even after the host has been collected, and a
        // second call only clears fields that are already null.
        if (listener!=null) {
            listener.onRelease(this);
        }
        if (launcher!=null){
            launcher.release();
        }
        this.listener=null;
        this.launcher=null;
        this.activityRef=null;
        this.fragmentRef=null;
    }

    @Override
    public void start() {
        // onStart fires even if the launcher then returns without launching, as
        // DefaultPickerLauncher does when the fragment has no Context.
        ensureTarget(activityRef,fragmentRef);
        if(listener!=null){
            listener.onStart(this);
        }
        launcher.start();
    }

    /**
     * The activity ref wins when both are alive. For example, with only a fragment ref whose
     * Fragment was collected, both branches fail and the call throws "not set activity or
     * fragment".
     */
    private void ensureTarget(WeakReference<Activity> activityReference, WeakReference<Fragment> fragmentReference){
        if (activityReference !=null && activityReference.get()!=null){
            ensureLauncher(activityReference.get());
        }else if(fragmentReference!=null && fragmentReference.get()!=null){
            ensureLauncher(fragmentReference.get());
        }else{
            throw new IllegalArgumentException("not set activity or fragment");
        }
    }

    /**
     * Each overload uses the matching DefaultPickerLauncher constructor; an existing launcher,
     * including one the caller supplied, is never replaced.
     */
    private void ensureLauncher(@NonNull Activity activity){
        if (launcher==null){
            launcher=new DefaultPickerLauncher(activity);
        }
    }

    private void ensureLauncher(@NonNull Fragment fragment){
        if (launcher==null){
            launcher=new DefaultPickerLauncher(fragment);
        }
    }
}
