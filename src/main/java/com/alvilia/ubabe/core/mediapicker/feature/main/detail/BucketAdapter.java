/*
 * Adapter for a single-choice list of buckets, each shown as a name and a radio button. BucketItem
 * holds the id, display name and checked flag, and selectedPosition records which row is checked,
 * starting at 0. Checking a different row's button clears the old item, marks the new one, redraws
 * every row and reports the new item to the listener. The presenter's item-click handler moves the
 * selection the same way through getSelectedPosition and setSelectedPosition, so both paths move
 * the one marked item.
 */
package com.alvilia.ubabe.core.mediapicker.feature.main.detail;

import android.widget.CompoundButton;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvilia.ubabe.R;

import java.util.List;

class BucketAdapter extends BaseQuickAdapter<BucketAdapter.BucketItem, BaseViewHolder> {
    private MediaPickerPresenter.BucketSelectListener bucketListener;
    /**
     * Starts at 0 to match the first item, which the presenter builds already selected.
     */
    private int selectedPosition = 0;

    static class BucketItem {
        private String bucketId;
        private String bucketName;
        private boolean selected;

        public boolean isSelected() {
            return this.selected;
        }

        public String getBucketId() {
            return this.bucketId;
        }

        public String getBucketName() {
            return this.bucketName;
        }

        public void setBucketId(String bucketId) {
            this.bucketId = bucketId;
        }

        public void setBucketName(String bucketName) {
            this.bucketName = bucketName;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * The listener may be null; selection changes are then not reported.
     */
    BucketAdapter(int layoutResId, @Nullable List<BucketItem> list, MediaPickerPresenter.BucketSelectListener bucketSelectListener) {
        super(layoutResId, list);
        this.bucketListener = bucketSelectListener;
    }

    @Override
    protected void convert(final BaseViewHolder baseViewHolder, final BucketItem bucketItem) {
        if (baseViewHolder != null && bucketItem != null) {
            baseViewHolder.setText(R.id.tv_mp_rv_bucket_item_name, bucketItem.bucketName).setChecked(R.id.rb_mp_rv_bucket_item_selected, bucketItem.selected);
            baseViewHolder.setOnCheckedChangeListener(R.id.rb_mp_rv_bucket_item_selected, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Only a switch to checked on another row acts; unchecking, or checking the
                    // current row again, does nothing.
                    if (isChecked && BucketAdapter.this.selectedPosition != baseViewHolder.getAdapterPosition()) {
                        BucketItem previousItem = BucketAdapter.this.getItem(BucketAdapter.this.selectedPosition);
                        if (previousItem != null) {
                            previousItem.setSelected(false);
                        }
                        bucketItem.setSelected(true);
                        BucketAdapter.this.selectedPosition = baseViewHolder.getAdapterPosition();
                        // A full redraw is needed so the previous row's button is drawn unchecked
                        // from its cleared flag.
                        BucketAdapter.this.notifyDataSetChanged();
                        if (BucketAdapter.this.bucketListener != null) {
                            BucketAdapter.this.bucketListener.onBucketSelected(bucketItem);
                        }
                    }
                }
            });
        }
    }

    int getSelectedPosition() {
        return this.selectedPosition;
    }

    void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }
}
