package platform.photo.model;

import android.graphics.drawable.Drawable;

/**
 * One page of the preview: the image file and the drawable shown until it is loaded.
 */
public class PreviewItem {

    // file path
    public String path;
    // shown before the file is decoded; may be null
    public Drawable placeholder;

    /**
     * Stores both values as given, including null.
     */
    public static PreviewItem create(String path, Drawable placeholder) {
        PreviewItem item = new PreviewItem();
        item.path = path;
        item.placeholder = placeholder;
        return item;
    }
}
