package platform.photo.model;

import android.database.Cursor;
import android.provider.MediaStore;

/**
 * One image row of the MediaStore query; identity is the instance, as the selection set compares.
 */
public class PhotoItem {

    // columns read by fromCursor
    public static final String[] PROJECTION = {
            MediaStore.Images.Media.DATA
    };

    // file path
    public String path;

    /**
     * Reads the row the cursor stands on.
     */
    public static PhotoItem fromCursor(Cursor cursor) {
        PhotoItem item = new PhotoItem();
        // Throws if the cursor was queried without the DATA column listed in PROJECTION.
        item.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        return item;
    }
}
