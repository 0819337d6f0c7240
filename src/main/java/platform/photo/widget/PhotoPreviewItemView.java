/*
 * Image view that just carries a preview item; the item is stored and returned and does not affect
 * what is drawn.
 */
package platform.photo.widget;

import android.content.Context;
import android.widget.ImageView;

import platform.photo.model.PreviewItem;

public class PhotoPreviewItemView extends ImageView {
    private PreviewItem item;

    public PhotoPreviewItemView(Context context) {
        super(context);
    }

    public PreviewItem getItem() {
        return item;
    }

    public void setItem(PreviewItem item) {
        this.item = item;
    }
}
