/*
 * Lets the user pick one cropped image, preview it and submit it as a share. pickImage checks
 * storage permission first; if permission is missing it asks, and onRequestPermissionsResult calls
 * pickImage again once it is granted. The picker result comes back through onActivityResult, which
 * stores imagePath and loads a preview through Glide and imageLoadListener. The confirm button
 * then runs two requests in order: uploadImage sends the file to "/upload/shareImg", and
 * submitShare sends the returned URL and size to "/share/add". On success it posts
 * ShareRefreshEvent and closes the screen.
 */
package com.alvilia.ubabe.mine.myshare;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import de.greenrobot.event.EventBus;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.BaseActivity;
import com.alvilia.ubabe.core.ApiRequest;
import com.alvilia.ubabe.core.util.PermissionUtils;
import com.alvilia.ubabe.core.picker.builder.MediaPicker;
import com.alvilia.ubabe.core.picker.constants.MediaType;
import com.alvilia.ubabe.core.picker.constants.PickerExtras;
import com.alvilia.ubabe.core.mediapicker.data.bean.MediaInfo;
import com.alvilia.ubabe.core.mediapicker.data.config.MediaPickerConfig;
import com.alvilia.ubabe.core.mediapicker.feature.main.container.MediaPickerActivity;
import com.alvilia.ubabe.mine.bean.ShareImageObject;
import com.alvilia.ubabe.mine.event.ShareRefreshEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import platform.http.callback.HttpCallback;
import platform.http.result.BaseResult;

/**
 * 上传分享图片
 */
public class UploadSharePicActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Matched in onRequestPermissionsResult to tell this activity's permission request apart from
     * others.
     */
    private static final int PERMISSION_REQUEST_CODE = 10001;

    private ImageView previewImage;
    /**
     * Null until the picker returns an image. It decides whether tapping the preview opens the
     * picker and whether upload does anything.
     */
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_share_pic);

        // This activity is the click listener for four views, and onClick tells them apart by view
        // id.
        findViewById(R.id.title_bar_back_button).setOnClickListener(this);
        ((TextView)findViewById(R.id.title_bar_text_view)).setText("上传朋友圈截图");

        previewImage = findViewById(R.id.upload_share_pic_img);
        previewImage.setOnClickListener(this);

        findViewById(R.id.upload_share_pic_rest_btn).setOnClickListener(this);
        findViewById(R.id.upload_share_pic_ok_btn).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked. If the user denies, nothing happens until the
        // next tap.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickImage();
        }
    }

    private void pickImage() {
        if (!PermissionUtils.checkPermissions(this, MediaPickerActivity.STORAGE_PERMISSIONS)) {
            // Returns without opening the picker; once permission is granted,
            // onRequestPermissionsResult calls pickImage again.
            ActivityCompat.requestPermissions(this, MediaPickerActivity.STORAGE_PERMISSIONS, PERMISSION_REQUEST_CODE);
        } else {
            // Opens the picker for a single image with cropping enabled. onActivityResult accepts
            // the result only under PickerExtras.REQUEST_CODE.
            MediaPicker.with(this)
                    .setConfig(new MediaPickerConfig.Builder()
                            .withMediaType(MediaType.TYPE_IMAGE)
                            .withMaxCount(1)
                            .withEnableCrop(true)
                            .build())
                    .start();
        }
    }

    private void resetImage() {
        // imagePath is cleared before the picker opens. If the user cancels, upload stays a no-op
        // and tapping the preview opens the picker again, while the old bitmap stays on screen.
        imagePath = null;
        pickImage();
    }

    private void loadPreview() {
        if (!TextUtils.isEmpty(imagePath)) {
            // submit() loads without a view target, so the bitmap reaches the screen only through
            // imageLoadListener.
            Glide.with(this).asBitmap().load(imagePath).listener(imageLoadListener).submit();
        }
    }

    private void uploadImage() {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        // The indicator stays visible across both requests. It is hidden on upload failure, or in
        // submitShare's onFinish.
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        HashMap<String, File> files = new HashMap<>();
        // The picked file goes in the "share_img" part; no text fields are sent with it.
        files.put("share_img", new File(imagePath));
        new ApiRequest("/upload/shareImg").upload(params, files, new HttpCallback<ShareImageObject>() {
            @Override
            public void onSuccess(@NonNull ShareImageObject data) {
                submitShare(data);
            }

            @Override
            public void onFailure(BaseResult result) {
                super.onFailure(result);
                hideLoading();
            }
        });
    }

    /**
     * Numbers are sent as text, for example a width of 1080 becomes "1080". This runs only after
     * the upload returned the stored image URL.
     */
    private void submitShare(ShareImageObject data) {
        HashMap params = new HashMap<>();
        params.put("img", data.shareImgUrl);
        params.put("img_width", "" + data.imgWidth);
        params.put("img_height", "" + data.imgHeight);
        new ApiRequest("/share/add").get(params, new HttpCallback<Object>() {
                    @Override
                    public void onSuccess(@NonNull Object data) {
                        // MyShareActivity reacts to this event by reloading its first page, so the
                        // new share is listed when this screen closes.
                        EventBus.getDefault().post(new ShareRefreshEvent());
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoading();
                    }

                    @Override
                    public void onFailure(BaseResult result) {
                        super.onFailure(result);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three checks are needed: the data must exist, the request code must be the picker's,
        // and the user must not have cancelled.
        if (data != null && requestCode == PickerExtras.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Only the first entry is used, which matches the picker's limit of one.
            ArrayList<MediaInfo> result = data.getParcelableArrayListExtra("EXTRA_picked_media_list");
            if (result != null && result.size() > 0) {
                MediaInfo media = result.get(0);
                if (media != null && media.getMediaType() == MediaType.TYPE_IMAGE) {
                    // The value returned by getFolder is used as the image file path, both for the
                    // Glide preview and for the upload File.
                    this.imagePath = media.getFolder();
                    loadPreview();
                }
            }
        }
    }

    /**
     * Glide calls this when the submitted load ends. The view update is posted to the main thread,
     * so it runs there whatever thread the callback comes from.
     */
    private RequestListener<Bitmap> imageLoadListener = new RequestListener<Bitmap>() {
        @Override
        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The null check guards against the callback arriving when there is no preview
                    // view.
                    if (previewImage != null) {
                        previewImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        previewImage.setImageBitmap(resource);
                    }
                }
            });
            // Returning true tells Glide the result is handled, so it does not pass the bitmap to
            // its own target as well.
            return true;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target,
                                        boolean isFirstResource) {
            // Returning false lets Glide's normal failure handling run. The preview is left as it
            // was.
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back_button:
                finish();
                break;
            case R.id.upload_share_pic_img:
                // A tap on the preview opens the picker only while no image is chosen. To replace
                // an image, the reset button is needed.
                if (TextUtils.isEmpty(imagePath))
                    pickImage();
                break;
            case R.id.upload_share_pic_rest_btn:
                resetImage();
                break;
            case R.id.upload_share_pic_ok_btn:
                uploadImage();
                break;
            default:
                break;
        }
    }
}
