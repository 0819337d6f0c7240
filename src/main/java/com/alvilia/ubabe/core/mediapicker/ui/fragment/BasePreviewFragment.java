/*
 * Preview fragment that inflates a layout holding a RecyclerView and hands it, with the image list
 * and starting index, to the presenter's showPreview. previewImages and currentIndex are what
 * showPreview receives, so they must hold their values before onCreateView runs.
 */
package com.alvilia.ubabe.core.mediapicker.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.mediapicker.base.presenter.BasePreviewPresenter;
import com.alvilia.ubabe.core.mediapicker.data.bean.MediaItem;
import com.alvilia.ubabe.core.preview.binding.PreviewBinder;

import java.util.List;

public abstract class BasePreviewFragment<V extends PreviewBinder<P>, P extends BasePreviewPresenter>
        extends BasePresenterFragment<V, P> {

    protected List<MediaItem> previewImages;
    protected int currentIndex;

    @Override
    protected void initData() {
        // Resets to no list and the first position.
        previewImages = null;
        currentIndex = 0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View contentView = inflater.inflate(R.layout.mp_fragment_preview_image, container, false);
        RecyclerView rvImageList = contentView.findViewById(R.id.rv_mp_preview_image_list);
        // presenter is set in onCreate, which runs before onCreateView; if binding left it null,
        // this call throws.
        presenter.showPreview(rvImageList, previewImages, currentIndex);
        return contentView;
    }
}
