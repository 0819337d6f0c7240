/*
 * Decodes the source image off the main thread, downsampled to at most 2048 pixels on its longer
 * side, then hands it to CropView with the requested aspect ratio. On save it crops, optionally
 * scales and compresses that bitmap to the output Uri on a second thread. Crop rectangles are
 * therefore in downsampled pixels, not the file's. Workers touch views and the result only through
 * runOnUiThread.
 */
package platform.photo.gallery3d.filtershow.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import java.io.InputStream;
import java.io.OutputStream;

import platform.photo.R;

/**
 * Crop screen started by AlbumController with an image data Uri and the crop extras (aspectX,
 * aspectY, outputX, outputY, output Uri). Save writes the chosen area, scaled to outputX x outputY
 * when they are given, to the output Uri and returns RESULT_OK with that Uri; back cancels.
 */
public class CropActivity extends Activity {

    // the decoded image is at most this many pixels on its longer side
    private static final int MAX_DECODE_SIDE = 2048;

    private CropView cropView;
    private View loading;
    private View saveButton;
    private Bitmap image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        cropView = (CropView) findViewById(R.id.cropView);
        loading = findViewById(R.id.loading);
        saveButton = findViewById(R.id.filtershow_done);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        final Uri source = getIntent().getData();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap decoded = source == null ? null : decode(source);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onImageLoaded(decoded);
                    }
                });
            }
        }).start();
    }

    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass reads only the dimensions into outWidth and outHeight, allocating no
            // pixels.
            opts.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, opts);
            }
            opts.inSampleSize = 1;
            // Doubles the sample size until the longer side fits: for 5000x3000, 5000/2=2500 is
            // still over 2048, then 5000/4=1250 fits, so inSampleSize is 4.
            while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > MAX_DECODE_SIDE) {
                opts.inSampleSize *= 2;
            }
            opts.inJustDecodeBounds = false;
            // Reopened because the bounds pass consumed the first stream.
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, opts);
            }
        } catch (Exception e) {
            // Any open or decode failure becomes null, which onImageLoaded reports as a load
            // failure.
            return null;
        }
    }

    private void onImageLoaded(Bitmap bitmap) {
        // The decode can finish after the activity is closing; the result is dropped then.
        if (isFinishing()) {
            return;
        }
        loading.setVisibility(View.GONE);
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            Toast.makeText(this, R.string.cannot_load_image, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        image = bitmap;
        Intent intent = getIntent();
        cropView.setup(bitmap, intent.getIntExtra("aspectX", 0), intent.getIntExtra("aspectY", 0));
        saveButton.setEnabled(true);
    }

    private void save() {
        // Disabling the button keeps a second save thread from starting while the first writes.
        saveButton.setEnabled(false);
        loading.setVisibility(View.VISIBLE);
        final Intent intent = getIntent();
        // Read on the main thread before the worker starts, so touches during the write don't
        // change what is saved.
        final Rect area = cropView.getCropRect();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Uri output = write(intent, area);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (output == null) {
                            Toast.makeText(CropActivity.this, R.string.cannot_load_image, Toast.LENGTH_SHORT).show();
                        } else {
                            // On failure no result is set, so the caller receives the default
                            // canceled result.
                            setResult(RESULT_OK, new Intent().setData(output));
                        }
                        finish();
                    }
                });
            }
        }).start();
    }

    // crops, scales and compresses the image to the output Uri; null when there is none or it fails
    private Uri write(Intent intent, Rect area) {
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A missing output Uri or an empty crop area fails the save.
        if (output == null || area.isEmpty()) {
            return null;
        }
        // getCropRect clips the area to the image, so this sub-bitmap stays in bounds.
        Bitmap result = Bitmap.createBitmap(image, area.left, area.top, area.width(), area.height());
        int outputX = intent.getIntExtra("outputX", 0);
        int outputY = intent.getIntExtra("outputY", 0);
        if (outputX > 0 && outputY > 0) {
            result = Bitmap.createScaledBitmap(result, outputX, outputY, true);
        }
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        try {
            // The extra must match an enum name such as "PNG"; a null or unknown value throws and
            // JPEG stays.
            format = Bitmap.CompressFormat.valueOf(intent.getStringExtra("outputFormat"));
        } catch (Exception e) {
            // no or unknown format: JPEG
        }
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            // Quality 90 matters only for lossy formats; a false compress result is treated like
            // an exception.
            return result.compress(format, 90, out) ? output : null;
        } catch (Exception e) {
            return null;
        }
    }
}
