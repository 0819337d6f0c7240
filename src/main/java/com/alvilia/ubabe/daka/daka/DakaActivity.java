/*
 * Collects text and media into the shared medias list and publishes them as one check-in. Picking
 * goes from the photo-or-video dialog through a per-type limit check and a storage permission
 * request to the media picker, and onActivityResult appends the results. publish starts a chain in
 * which each upload callback calls uploadFrom for the next index, and the last step calls submit.
 * The publishing flag blocks a second publish and media deletion while the chain runs; failed
 * clears it but keeps the URLs already stored.
 */
package com.alvilia.ubabe.daka.daka;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.app000005.widget.face.FaceRelativeLayout;
import com.alvilia.ubabe.core.ApiRequest;
import com.alvilia.ubabe.core.BaseActivity;
import com.alvilia.ubabe.core.helper.ImageLoader;
import com.alvilia.ubabe.core.helper.ToastHelper;
import com.alvilia.ubabe.core.mediapicker.data.bean.MediaInfo;
import com.alvilia.ubabe.core.mediapicker.data.config.MediaPickerConfig;
import com.alvilia.ubabe.core.mediapicker.feature.main.container.MediaPickerActivity;
import com.alvilia.ubabe.core.picker.builder.MediaPicker;
import com.alvilia.ubabe.core.picker.constants.MediaType;
import com.alvilia.ubabe.core.picker.constants.PickerExtras;
import com.alvilia.ubabe.core.util.PermissionUtils;
import com.alvilia.ubabe.lessondetail.MediaInfoList;
import com.alvilia.ubabe.lessondetail.OssVideoUploader;
import com.alvilia.ubabe.tweet.TweetBrief;
import com.alvilia.ubabe.tweet.TweetImage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import platform.http.callback.HttpCallback;
import platform.http.result.BaseResult;
import platform.http.result.ErrorCodeResult;

/**
 * Writing a check-in for a lesson (extras campId, lessonId): text with the emoji panel, up to nine
 * photos and one video from the media picker. Publishing uploads each item not yet uploaded (photos
 * to /upload/tweetImg, the video to OSS), then posts the check-in to /tweet/add.
 */
public class DakaActivity extends BaseActivity implements View.OnClickListener,
        FaceRelativeLayout.OnChoosePhotoListener, FaceRelativeLayout.OnHideSoftKeyboardListener {

    private static final int MAX_PHOTOS = 9;
    /**
     * Request code for the storage permission request; onRequestPermissionsResult resumes the pick
     * only for this code.
     */
    private static final int PERMISSION_REQUEST_CODE = 10002;

    private String campId;
    private String lessonId;
    /**
     * Holds the picked items in display and upload order, each with the URL its upload returned.
     */
    private final MediaInfoList medias = new MediaInfoList();
    private OssVideoUploader videoUploader;
    private EditText contentInput;
    private LinearLayout photosViewGroup;
    private FaceRelativeLayout faceLayout;
    /**
     * Remembers the type being picked, so a pick interrupted by the permission request can resume
     * with the same type once permission is granted.
     */
    private MediaType pickType = MediaType.TYPE_IMAGE;
    /**
     * True from publish until success or failed; it blocks a second publish and the delete buttons
     * while uploads use indices into medias.
     */
    private boolean publishing;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        campId = getIntent().getStringExtra("campId");
        lessonId = getIntent().getStringExtra("lessonId");
        setContentView(R.layout.daka_activity);
        ((TextView) findViewById(R.id.title_bar_text_view)).setText("打卡");
        findViewById(R.id.title_bar_back_button).setOnClickListener(this);
        findViewById(R.id.daka_publish_button).setOnClickListener(this);
        contentInput = findViewById(R.id.ed_dis_detail);
        photosViewGroup = findViewById(R.id.photos_view_group);
        faceLayout = findViewById(R.id.face_layout);
        faceLayout.setOnChoosePhotoListener(this);
        faceLayout.setOnhideSoftKeyboardListener(this);
        videoUploader = new OssVideoUploader(this);
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When hideFaceLayout returns true, back only does that and the activity stays open.
        if (!faceLayout.hideFaceLayout()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back_button:
                finish();
                break;
            case R.id.daka_publish_button:
                publish();
                break;
        }
    }

    @Override
    public void onHideSoftKeyboard() {
        hideSoftInput();
    }

    @Override
    public void onFaceInserted(SpannableString emo) {
    }

    /**
     * A check-in holds up to nine photos and one video.
     */
    @Override
    public void onChoosePhoto() {
        new AlertDialog.Builder(this)
                .setItems(new String[]{"照片", "视频"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pick(which == 0 ? MediaType.TYPE_IMAGE : MediaType.TYPE_VIDEO);
                    }
                })
                .show();
    }

    private void pick(MediaType type) {
        // left is the room still open for the type. Example: with 4 photos held, left is 9 - 4 =
        // 5, so the picker allows 5 and multi-select. With the one video held, left is 0 and only
        // the toast shows.
        int left = max(type) - count(type);
        if (left <= 0) {
            ToastHelper.toast(type == MediaType.TYPE_VIDEO ? "只能选择一个视频" : "最多选择" + MAX_PHOTOS + "张照片");
            return;
        }
        pickType = type;
        if (!PermissionUtils.checkPermissions(this, MediaPickerActivity.STORAGE_PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, MediaPickerActivity.STORAGE_PERMISSIONS, PERMISSION_REQUEST_CODE);
            return;
        }
        MediaPicker.with(this)
                .setConfig(new MediaPickerConfig.Builder()
                        .withMediaType(type)
                        .withMaxCount(left)
                        .withMultiSelect(left > 1)
                        .build())
                .start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, and a denial ends the pick silently.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pick(pickType);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker answers request code 1 with the picked list in this extra.
        if (data != null && requestCode == PickerExtras.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            ArrayList<MediaInfo> picked = data.getParcelableArrayListExtra("EXTRA_picked_media_list");
            if (picked != null) {
                for (MediaInfo media : picked) {
                    // The limit is checked again for each item, so the held counts never pass the
                    // caps even if the picker returns more. Audio and items without a path are
                    // dropped.
                    if (media.getMediaType() != MediaType.TYPE_AUDIO && count(media.getMediaType()) < max(media.getMediaType())
                            && !TextUtils.isEmpty(media.getPath())) {
                        medias.add(media);
                    }
                }
                showMedias();
            }
        }
    }

    private static int max(MediaType type) {
        return type == MediaType.TYPE_VIDEO ? 1 : MAX_PHOTOS;
    }

    private int count(MediaType type) {
        int count = 0;
        for (MediaInfo media : medias) {
            count += media.getMediaType() == type ? 1 : 0;
        }
        return count;
    }

    /**
     * Rows of three cells, each with a delete button.
     */
    private void showMedias() {
        photosViewGroup.removeAllViews();
        // Cell width is one third of the screen width minus the parent's left padding taken on
        // both sides. Example: 1080 px and 30 px padding give (1080 - 60) / 3 = 340.
        int width = (getResources().getDisplayMetrics().widthPixels - ((View) photosViewGroup.getParent()).getPaddingLeft() * 2) / 3;
        LinearLayout row = null;
        for (int i = 0; i < medias.size(); i++) {
            // Each item whose index is a multiple of 3 starts a new row, so row is set before its
            // first use at index 0.
            if (i % 3 == 0) {
                row = new LinearLayout(this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                photosViewGroup.addView(row);
            }
            final int index = i;
            MediaInfo media = medias.get(i);
            View item = LayoutInflater.from(this).inflate(R.layout.daka_activity_photo_item_view, row, false);
            ViewGroup.LayoutParams params = item.getLayoutParams();
            params.width = width;
            params.height = width;
            item.findViewById(R.id.video_tag).setVisibility(media.getMediaType() == MediaType.TYPE_VIDEO ? View.VISIBLE : View.GONE);
            ImageView imageView = item.findViewById(R.id.photo_image_view);
            ImageLoader.display(imageView, media.getPath(), true);
            View delete = item.findViewById(R.id.delete_button);
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The grid is rebuilt after each removal, so every delete button's index
                    // matches the list again.
                    if (!publishing) {
                        medias.removeEntryAt(index);
                        showMedias();
                    }
                }
            });
            row.addView(item);
        }
    }

    private void publish() {
        if (publishing) {
            return;
        }
        // Either text or at least one media item is enough to publish.
        if (contentInput.getText().toString().trim().isEmpty() && medias.isEmpty()) {
            ToastHelper.toast("请输入打卡内容");
            return;
        }
        publishing = true;
        showLoading();
        uploadFrom(0);
    }

    /**
     * Uploads the items from index on, one at a time, keeping each answer in medias' URLs, so a
     * retry after a failure only sends what is missing.
     */
    private void uploadFrom(final int index) {
        // Past the last item every entry has its URL, so the check-in itself is posted.
        if (index >= medias.size()) {
            submit();
            return;
        }
        // Items whose URL is already stored, for example from an attempt that failed later on, are
        // skipped.
        if (medias.getUrl(index) != null) {
            uploadFrom(index + 1);
            return;
        }
        final MediaInfo media = medias.get(index);
        File file = new File(media.getPath());
        if (media.getMediaType() == MediaType.TYPE_VIDEO) {
            videoUploader.upload(file.getName(), file.getPath(), new OssVideoUploader.UploadCallback() {
                @Override
                public void onSuccess(final String url) {
                    // Both results are handed to the UI thread, so medias, the chain and the
                    // loading view are only touched there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            medias.putUrl(index, url);
                            uploadFrom(index + 1);
                        }
                    });
                }

                @Override
                public void onFailure(final String errorMessage) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            failed("视频上传失败" + (TextUtils.isEmpty(errorMessage) ? "" : "：" + errorMessage));
                        }
                    });
                }

                @Override
                public void onProgress(double progress) {
                }
            });
            return;
        }
        Map<String, File> files = new HashMap<>();
        files.put("tweet_img", file);
        // Each photo is sent as the file part tweet_img with no other fields; the returned
        // imageUrl becomes that item's URL.
        new ApiRequest("/upload/tweetImg").upload(new HashMap<String, String>(), files, new HttpCallback<TweetImage>() {
            @Override
            public void onSuccess(@NonNull TweetImage data) {
                medias.putUrl(index, data.imageUrl);
                uploadFrom(index + 1);
            }

            @Override
            protected void onFailure(BaseResult result) {
                super.onFailure(result);
                failed(result instanceof ErrorCodeResult ? ((ErrorCodeResult) result).message : "图片上传失败");
            }
        });
    }

    private void submit() {
        // Photo URLs are joined with commas in list order. A check-in without a video sends empty
        // strings for video and video_duration.
        StringBuilder images = new StringBuilder();
        String video = "";
        String duration = "";
        for (int i = 0; i < medias.size(); i++) {
            if (medias.get(i).getMediaType() == MediaType.TYPE_VIDEO) {
                video = medias.getUrl(i);
                // Integer division drops the remainder, e.g. a duration of 15500 is sent as "15".
                duration = String.valueOf(medias.get(i).getDuration() / 1000);
            } else {
                images.append(images.length() > 0 ? "," : "").append(medias.getUrl(i));
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("camp_id", campId);
        params.put("lesson_id", lessonId);
        // Emoji stay in the text as their codes, e.g. "[smile]".
        params.put("content", contentInput.getText().toString().trim());
        params.put("imgs", images.toString());
        params.put("video", video);
        params.put("video_duration", duration);
        new ApiRequest("/tweet/add").post(params, new HttpCallback<TweetBrief>() {
            @Override
            public void onSuccess(@NonNull TweetBrief data) {
                hideLoading();
                ToastHelper.toast("打卡成功");
                finish();
            }

            @Override
            protected void onFailure(BaseResult result) {
                super.onFailure(result);
                failed(result instanceof ErrorCodeResult ? ((ErrorCodeResult) result).message : "发布失败");
            }
        });
    }

    private void failed(String message) {
        // Clearing the flag lets the user press publish again; uploadFrom then skips the items
        // whose URLs were already stored.
        publishing = false;
        hideLoading();
        ToastHelper.toast(message);
    }
}
