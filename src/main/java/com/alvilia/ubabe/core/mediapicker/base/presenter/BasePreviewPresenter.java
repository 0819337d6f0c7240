/*
 * Sets up a horizontal, page-snapping RecyclerView preview of media items and publishes the
 * selected count through a fragment-scoped ViewModel. Subclasses supply the adapter. showPreview
 * installs a layout manager, that adapter built with the picker's global config, and a snap
 * helper, then scrolls to the requested item. Both paths read the binder through viewRef, so
 * attach must come first.
 */
package com.alvilia.ubabe.core.mediapicker.base.presenter;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.alvilia.ubabe.core.mediapicker.data.bean.MediaItem;
import com.alvilia.ubabe.core.mediapicker.data.config.MediaPickerConfig;
import com.alvilia.ubabe.core.mediapicker.feature.main.detail.SelectionViewModel;
import com.alvilia.ubabe.core.mediapicker.ui.adapter.BasePreviewAdapter;
import com.alvilia.ubabe.core.preview.binding.PreviewBinder;
import com.alvilia.ubabe.core.picker.builder.MediaPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览view的基础presenter，处理选择的影响view
 */

public abstract class BasePreviewPresenter<V extends PreviewBinder> extends BaseAbstractPresenter<V> {
    /**
     * 展示预览数据
     */
    public void showPreview(RecyclerView view, List<MediaItem> list, int index) {
        if (view == null) {
            return;
        }
        // viewRef.get() is used here without a check, so the presenter must be attached and its
        // binder still reachable.
        view.setLayoutManager(new LinearLayoutManager(viewRef.get().getContext(), LinearLayoutManager.HORIZONTAL,
                false));
        // A null list becomes an empty one, so the adapter still gets data and the index check
        // below sends any index to 0.
        if (list == null) {
            list = new ArrayList<>();
        }
        view.setAdapter(createAdapter(list, MediaPicker.getInstance().getBuilder().getLauncher().getConfig()));
        // Snaps scrolling to one item per page, so the horizontal list behaves like a pager.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(view);

        // An index outside the list, negative or from list.size() on, falls back to 0.
        if (index < 0 || index >= list.size()) {
            index = 0;
        }
        view.scrollToPosition(index);
    }

    /**
     * 通知选中数量
     */
    protected void notifySelectedCount(int selectedCount) {
        // Scoped to the binder's fragment, so every presenter on the same fragment shares one
        // SelectionViewModel and sees the same selected count.
        ViewModelProviders.of(viewRef.get().getFragment()).get(SelectionViewModel.class).getSelectedCount().setValue(selectedCount);
    }


    /**
     * 创建preview数据源
     */
    protected abstract BasePreviewAdapter createAdapter(List<MediaItem> data, MediaPickerConfig config);
}
