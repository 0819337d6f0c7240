/*
 * Photo grid cell made of a square image with a check icon. set only stores the bound photo, so
 * the picture has to be put on the view returned by getPhotoView. The check state is driven
 * through setIsChecked, icon taps go to a listener with this cell as the source, and single mode
 * hides the icon.
 */
package platform.photo.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import platform.photo.R;
import platform.photo.model.PhotoItem;

public class PhotoItemView extends BaseListItemView<PhotoItem> implements ListItem<PhotoItem> {

    private PhotoView photoView;

    /**
     * 是否选中
     */
    private boolean checked;
    /**
     * 是否单选
     */
    private boolean single;
    private ImageView checkedView;

    private OnClickListener checkedClickListener;

    public PhotoItemView(Context context) {
        super(context);
    }

    @Override
    protected void bindViews() {
        photoView = (PhotoView) findViewById(R.id.pv);

        // Height 0 is not final: PhotoView measures its height equal to its width, so the image
        // fills the cell width as a square.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        photoView.setLayoutParams(lp);

        checkedView = (ImageView) findViewById(R.id.iv_checked);
        checkedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkedClickListener != null) {
                    // Passes the whole cell, not the icon, so the listener can read its item and
                    // check state.
                    checkedClickListener.onClick(PhotoItemView.this);
                }
            }
        });
    }


    @Override
    public int getLayoutId() {
        return R.layout.widget_photo_image_view;
    }


    @Override
    public void set(@NonNull PhotoItem photoItem) {
        super.set(photoItem);

    }

    @Nullable
    public Drawable getDrawable() {
        return photoView.getDrawable();
    }

    public boolean getIsChecked() {
        return this.checked;
    }

    public PhotoView getPhotoView() {
        return photoView;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    public void setIsChecked(boolean checked) {
        // Only a change swaps the icon, so until the first call with true the icon is whatever the
        // layout sets.
        if (this.checked != checked) {
            this.checked = checked;
            checkedView.setImageResource(checked ? R.drawable.photo_ic_checked : R.drawable.photo_ic_unchecked);
        }
    }


    public void setOnCheckedClickListener(OnClickListener checkedClickListener) {
        this.checkedClickListener = checkedClickListener;
    }

    public void setSingle(boolean single) {
        this.single = single;
        checkedView.setVisibility(single ? View.GONE : View.VISIBLE);
    }
}
