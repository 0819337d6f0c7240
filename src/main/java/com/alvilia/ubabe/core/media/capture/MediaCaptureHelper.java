/*
 * Starts video playback by stacking a PlayVideoFragment over the activity's content view rather
 * than opening a new screen. The transaction is added to the back stack so that back pops it.
 */
package com.alvilia.ubabe.core.media.capture;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.alvilia.ubabe.core.mediapicker.feature.preview.video.play.PlayVideoFragment;

/**
 * 拍照、录像及视频播放的入口
 */
public class MediaCaptureHelper {

    /**
     * Plays the video in a PlayVideoFragment over the activity's content; back closes it.
     */
    public static void playVideo(Activity activity, String path) {
        // Only a FragmentActivity has the support fragment manager, and a finishing activity is
        // skipped so no fragment is added to a screen that is closing.
        if (!(activity instanceof FragmentActivity) || activity.isFinishing()) {
            return;
        }
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, PlayVideoFragment.newInstance(path))
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }
}
