/*
 * List cell that inflates a fixed layout, binds no child views and returns itself as its view, so
 * a bound photo item is only stored, never shown.
 */
package platform.photo.widget;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import platform.photo.R;
import platform.photo.model.PhotoItem;

public class CaptureItemView extends BaseListItemView<PhotoItem> {

    public CaptureItemView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.widget_capture_item_view;
    }

    @Override
    protected void bindViews() {

    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }
}
