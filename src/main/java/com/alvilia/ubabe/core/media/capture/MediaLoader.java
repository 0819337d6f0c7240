// Declaration only: filled by issue 8 (media picker).
package com.alvilia.ubabe.core.media.capture;

import android.content.Context;

import androidx.annotation.NonNull;

import com.alvilia.ubabe.core.mediapicker.data.bean.MediaInfo;

/**
 * 从MediaStore查询图片、视频、音频
 */
public class MediaLoader {

    public static void queryImages(Context context, MediaQueryCallback callback) {
    }

    public static void queryVideos(Context context, MediaQueryCallback callback) {
    }

    public static void queryAudios(Context context, MediaQueryCallback callback) {
    }

    public interface MediaQueryCallback {
        void onStart();

        void onCount(int count);

        void onItem(int index, @NonNull MediaInfo mediaInfo);

        void onComplete();
    }
}
