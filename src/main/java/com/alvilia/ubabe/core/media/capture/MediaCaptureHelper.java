// Declaration only: filled by issue 8 (media picker).
package com.alvilia.ubabe.core.media.capture;

import android.app.Activity;

/**
 * 拍照、录像及视频播放的入口
 */
public class MediaCaptureHelper {

    public static void playVideo(Activity activity, String path) {
    }
}
