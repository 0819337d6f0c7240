package platform.photo;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * New JPEG files for the camera output and the crop result.
 */
public class ImageFiles {

    /**
     * Creates a new empty, uniquely named .jpg file in the app's external pictures folder (internal
     * files folder when there is no external storage).
     */
    public static File createImageFile(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when external storage is not available.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // The result is ignored; mkdirs also returns false when the folder already exists.
        dir.mkdirs();
        String prefix = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + "_";
        try {
            // createTempFile adds a random part and creates the file, so two calls in the same
            // second do not clash.
            return File.createTempFile(prefix, ".jpg", dir);
        } catch (IOException e) {
            // This fallback is made unique by nanoTime, but the file itself is not created.
            return new File(dir, prefix + System.nanoTime() + ".jpg");
        }
    }
}
