/*
 * Declares the two sides of the media grid's MVP pairing. The view is implemented by the grid
 * fragment, and a presenter sends it navigation, capture, preview and loading changes. The
 * abstract presenter is driven by the fragment to dress the toolbar, fill the list, label the
 * folder filter and keep the confirm button in step with the selection.
 */
package com.alvilia.ubabe.core.mediapicker.feature.main.detail;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alvilia.ubabe.core.mediapicker.base.presenter.BaseAbstractPresenter;
import com.alvilia.ubabe.core.mediapicker.data.bean.MediaItem;
import com.alvilia.ubabe.core.picker.constants.MediaType;
import com.alvilia.ubabe.core.preview.binding.PresenterBinder;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 媒体选择（宫格）界面的MVP约定
 */
interface MediaPickerContract {

    interface MediaPickerView<P extends Presenter> extends PresenterBinder<P> {
        /**
         * 返回（toolbar的导航键）
         */
        void goBack();

        /**
         * 打开拍照或录像
         */
        void startCapture(boolean isImage);

        /**
         * 预览媒体列表（不含拍照项）中的第position项
         */
        void showPreview(List<MediaItem> list, int position, MediaType mediaType);

        void hideLoading();
    }

    abstract class Presenter<V extends MediaPickerView> extends BaseAbstractPresenter<V> {

        public abstract void setupToolbar(FragmentActivity fragmentActivity, @NonNull Toolbar toolbar);

        public abstract void bindRecyclerView(RecyclerView recyclerView, TextView textView);

        /**
         * The fragment calls this with (false, 0, max) when its view is built, and again with the
         * adapter's count whenever the shared selection changes. The button is passed in weakly.
         */
        abstract void updateConfirmButton(boolean hasSelection, int selectedCount, int maxCount, @NonNull WeakReference<TextView> weakReference);

        abstract String getBucketTitle(Context context);

        abstract void setIndicator(TextView textView, int drawableRes);

        /**
         * MediaPickerFragment passes its folder title view as both toggleView and textView, and
         * its toolbar as the anchor.
         */
        abstract void showBucketPopup(Context context, View toggleView, TextView textView, View anchor, RecyclerView recyclerView);
    }
}
