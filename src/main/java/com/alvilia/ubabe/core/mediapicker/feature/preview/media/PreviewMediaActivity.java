// Declaration only: filled by issue 7 (check-ins: previewing its media).
package com.alvilia.ubabe.core.mediapicker.feature.preview.media;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.alvilia.ubabe.tweet.FeedItem;

import java.util.ArrayList;

/**
 * 打卡图片、视频的预览页面
 */
public class PreviewMediaActivity extends AppCompatActivity {

    public static void start(Activity activity, ArrayList<FeedItem> medias, int index) {
    }
}
