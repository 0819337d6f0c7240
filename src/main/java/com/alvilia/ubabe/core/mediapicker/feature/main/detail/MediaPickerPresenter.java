/*
 * Drives the media picker screen: it sets up the toolbar, loads media of the configured type into
 * a grid, updates the confirm button as items are checked, and filters the grid by bucket from a
 * drop-down popup. bindRecyclerView schedules loadMedia on a background executor. loadMedia builds
 * the MediaAdapter, filters each queried row by extension, global filter and size or duration
 * limits, and hands results to the main thread through handler. showBucketPopup builds buckets
 * from the adapter's data on first open and routes selections to filterByBucket. showCaptureHeader
 * and mediaCache are shared between loading, filtering and click handling, and release ends the
 * presenter's use.
 */
package com.alvilia.ubabe.core.mediapicker.feature.main.detail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.mediapicker.data.bean.MediaInfo;
import com.alvilia.ubabe.core.mediapicker.data.bean.MediaItem;
import com.alvilia.ubabe.core.mediapicker.data.config.MediaPickerConfig;
import com.alvilia.ubabe.core.picker.constants.MediaType;
import com.alvilia.ubabe.core.picker.builder.MediaPicker;
import com.alvilia.ubabe.core.media.capture.BackgroundExecutor;
import com.alvilia.ubabe.core.media.capture.MediaLoader;
import com.alvilia.ubabe.core.media.capture.ToolbarUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class MediaPickerPresenter extends MediaPickerContract.Presenter<MediaPickerContract.MediaPickerView> {
    /**
     * Set to a default by ensureConfig when null is passed; release nulls it.
     */
    MediaPickerConfig config;
    /**
     * Posts work to the main thread; release drops everything still queued.
     */
    Handler handler;
    /**
     * Created on first open and reused afterwards, so its bucket list reflects the adapter's data
     * at that first open.
     */
    private PopupWindow bucketPopup;
    /**
     * The full list captured from the adapter at the first bucket filter; later filters draw from
     * it rather than from the filtered grid.
     */
    private List<MediaItem> mediaCache;
    /**
     * Whether adapter position 0 is the capture header; child clicks read it to shift the preview
     * index.
     */
    boolean showCaptureHeader;

    /**
     * Told when the user picks a bucket, either by checking its button or by clicking its row.
     */
    interface BucketSelectListener {
        void onBucketSelected(BucketAdapter.BucketItem bucketItem);
    }

    MediaPickerPresenter(MediaPickerConfig mediaPickerConfig) {
        this.showCaptureHeader = true;
        this.config = mediaPickerConfig;
        ensureConfig();
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void release() {
        if (this.bucketPopup != null) {
            this.bucketPopup.dismiss();
            this.bucketPopup = null;
        }
        this.config = null;
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        if (this.mediaCache != null) {
            this.mediaCache.clear();
            this.mediaCache = null;
        }
    }

    private void ensureConfig() {
        if (this.config == null) {
            this.config = new MediaPickerConfig();
        }
    }

    @Override
    public void setupToolbar(FragmentActivity fragmentActivity, @NonNull Toolbar toolbar) {
        // Only an AppCompatActivity gets the toolbar setup and back navigation; other activities
        // are left alone.
        if (fragmentActivity instanceof AppCompatActivity) {
            ToolbarUtils.setupToolbar(fragmentActivity, toolbar, this.config);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Back navigation is ignored once the view is detached.
                    if (!MediaPickerPresenter.this.isViewDetached()) {
                        MediaPickerPresenter.this.viewRef.get().goBack();
                    }
                }
            });
        }
    }

    @Override
    public void bindRecyclerView(final RecyclerView recyclerView, final TextView textView) {
        // A null grid or confirm view means nothing is loaded.
        if (!(recyclerView == null || textView == null)) {
            // Weak references let the delayed and background work run without keeping the views
            // from being collected.
            final WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(recyclerView);
            final WeakReference<TextView> confirmViewRef = new WeakReference<>(textView);
            // Images use the span count as grid width, while audio and video use the column count.
            recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(),
                    this.config.getMediaType() == MediaType.TYPE_IMAGE ? this.config.getSpanCount() : this.config.getColumnCount()));
            // media is queried off the main thread after a short delay
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            loadMedia(recyclerViewRef, confirmViewRef);
                        }
                    });
                }
            }, 20);
        }
    }

    @Override
    void updateConfirmButton(boolean hasSelection, int selectedCount, int maxCount, @NonNull WeakReference<TextView> weakReference) {
        if (weakReference.get() != null) {
            if (hasSelection) {
                weakReference.get().setText(String.format(Locale.getDefault(), "确认(%d/%d)", selectedCount, maxCount));
                weakReference.get().setEnabled(true);
                return;
            }
            weakReference.get().setEnabled(false);
            weakReference.get().setText(R.string.mp_confirm);
        }
    }

    @Override
    String getBucketTitle(Context context) {
        String title = "";
        if (context == null) {
            return title;
        }
        switch (this.config.getMediaType()) {
            case TYPE_IMAGE:
                title = context.getString(R.string.mp_all_images);
                break;
            case TYPE_AUDIO:
                title = context.getString(R.string.mp_all_audios);
                break;
            case TYPE_VIDEO:
                title = context.getString(R.string.mp_all_videos);
                break;
            default:
                break;
        }
        return title;
    }

    @Override
    void setIndicator(TextView textView, int drawableRes) {
        if (textView != null) {
            int size = (int) dipToPixels(textView.getResources(), 14.0f);
            Drawable drawable = textView.getResources().getDrawable(drawableRes);
            drawable.setBounds(0, 0, size, size);
            textView.setCompoundDrawables(null, null, drawable, null);
        }
    }

    @Override
    void showBucketPopup(Context context, View toggleView, final TextView textView, View anchor, final RecyclerView recyclerView) {
        if (context != null && context.getResources() != null && toggleView != null && textView != null && anchor != null) {
            if (toggleView.isSelected()) {
                dismissBucketPopup(textView);
            } else {
                if (this.bucketPopup == null) {
                    // Built only on the first open, from the grid adapter's current items; the
                    // grid's adapter must be a MediaAdapter or null for the cast.
                    RecyclerView bucketList = new RecyclerView(context);
                    bucketList.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    bucketList.setLayoutManager(new LinearLayoutManager(context));
                    showBucketList(context, bucketList, (MediaAdapter) recyclerView.getAdapter(), new BucketSelectListener() {
                        @Override
                        public void onBucketSelected(BucketAdapter.BucketItem bucketItem) {
                            MediaPickerPresenter.this.filterByBucket(bucketItem, recyclerView, textView);
                        }
                    });
                    int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
                    // Fallback of 22% of the screen height, kept only when showBucketList set no
                    // adapter; for example 440 px on a 2000 px screen.
                    int popupHeight = (int) (screenHeight * 2.2f / 10.0f);
                    if (bucketList.getAdapter() != null) {
                        // one text line plus vertical padding per bucket
                        Paint paint = new Paint();
                        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16.0f, context.getResources().getDisplayMetrics()));
                        // For example, with a 20 px text line, 10 dp padding of 30 px and 4
                        // buckets, the height is (20 + 60) × 4 = 320 px.
                        popupHeight = (int) ((paint.getFontMetrics().bottom - paint.getFontMetrics().top + (dipToPixels(context.getResources(), 10.0f) * 2.0f)) * bucketList.getAdapter().getItemCount());
                    }
                    // The popup is focusable, so a touch outside dismisses it.
                    this.bucketPopup = new PopupWindow(bucketList, ViewGroup.LayoutParams.WRAP_CONTENT, popupHeight, true);
                    // Any dismissal resets the label's selected state and arrow.
                    this.bucketPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            textView.setSelected(false);
                            setIndicator(textView, config.getTheme().getDownIcon());
                        }
                    });
                }
                if (this.bucketPopup != null) {
                    // Shown below the anchor and shifted 10 dp right.
                    this.bucketPopup.showAsDropDown(anchor, (int) dipToPixels(context.getResources(), 10.0f), 0);
                }
                // The up arrow marks the popup as open.
                setIndicator(textView, this.config.getTheme().getUpIcon());
            }
            toggleView.setSelected(!toggleView.isSelected());
        }
    }

    /**
     * Fills the given list with a BucketAdapter. The first item is an "all" item with no id,
     * preselected to match selectedPosition 0, followed by one item per distinct description in
     * the media data. Nothing is set when any argument is null, which leaves the caller's fallback
     * height in place.
     */
    private void showBucketList(Context context, RecyclerView recyclerView, MediaAdapter mediaAdapter, final BucketSelectListener bucketSelectListener) {
        if (context != null && recyclerView != null && mediaAdapter != null && bucketSelectListener != null) {
            List<BucketAdapter.BucketItem> bucketItems = new ArrayList<>();
            BucketAdapter.BucketItem allItem = new BucketAdapter.BucketItem();
            allItem.setBucketName(getBucketTitle(context));
            allItem.setSelected(true);
            bucketItems.add(allItem);
            for (MediaItem mediaItem : mediaAdapter.getData()) {
                if (mediaItem.getInfo() != null) {
                    String description = mediaItem.getInfo().getDescription();
                    String albumName = mediaItem.getInfo().getAlbumName();
                    // Buckets are keyed by the description and labelled with the album name; items
                    // missing either value get no bucket, and a repeated description is added only
                    // once.
                    if (!(description == null || albumName == null || containsBucket(description, bucketItems))) {
                        BucketAdapter.BucketItem bucketItem = new BucketAdapter.BucketItem();
                        bucketItem.setBucketId(description);
                        bucketItem.setBucketName(albumName);
                        bucketItems.add(bucketItem);
                    }
                }
            }
            BucketAdapter bucketAdapter = new BucketAdapter(R.layout.mp_rv_bucket_item, bucketItems, bucketSelectListener);
            // Row clicks move the selection like the adapter's own check listener, then report the
            // clicked item; clicking the selected row does nothing.
            bucketAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                    BucketAdapter bucketAdapter = (BucketAdapter) baseQuickAdapter;
                    if (bucketAdapter != null && bucketAdapter.getSelectedPosition() != position) {
                        BucketAdapter.BucketItem previousItem = bucketAdapter.getItem(bucketAdapter.getSelectedPosition());
                        if (previousItem != null) {
                            previousItem.setSelected(false);
                        }
                        BucketAdapter.BucketItem clickedItem = bucketAdapter.getItem(position);
                        if (clickedItem != null) {
                            clickedItem.setSelected(true);
                        }
                        bucketAdapter.setSelectedPosition(position);
                        baseQuickAdapter.notifyDataSetChanged();
                        // clickedItem can be null here, and filterByBucket then does nothing.
                        bucketSelectListener.onBucketSelected(clickedItem);
                    }
                }
            });
            recyclerView.setAdapter(bucketAdapter);
        }
    }

    /**
     * Replaces the grid data with the items of one bucket and closes the popup. An item with no
     * id, such as the "all" item, restores the full cached list and the capture header setting
     * used at load. Any other id keeps only items whose description equals it and sets
     * showCaptureHeader false, so child clicks no longer shift the position.
     */
    private void filterByBucket(BucketAdapter.BucketItem bucketItem, RecyclerView recyclerView, TextView textView) {
        if (bucketItem != null && recyclerView != null && textView != null) {
            String bucketId = bucketItem.getBucketId();
            MediaAdapter mediaAdapter = (MediaAdapter) recyclerView.getAdapter();
            if (mediaAdapter != null) {
                // Captured only once, while the grid still holds the full load, so later filters
                // never lose items.
                if (this.mediaCache == null) {
                    this.mediaCache = mediaAdapter.getData();
                }
                List<MediaItem> filtered = new ArrayList<>();
                if (TextUtils.isEmpty(bucketId)) {
                    // The cached list itself is passed back, not a copy.
                    filtered = this.mediaCache;
                    this.showCaptureHeader = !this.config.isEnableCrop();
                } else {
                    this.showCaptureHeader = false;
                    for (MediaItem mediaItem : this.mediaCache) {
                        if (mediaItem != null) {
                            MediaInfo info = mediaItem.getInfo();
                            if (info != null && bucketId.equals(info.getDescription())) {
                                filtered.add(mediaItem);
                            }
                        }
                    }
                }
                mediaAdapter.setNewData(filtered);
                textView.setSelected(false);
                dismissBucketPopup(textView);
            }
        }
    }

    /**
     * Closes the popup if one exists and always restores the down arrow on the label.
     */
    private void dismissBucketPopup(TextView textView) {
        if (this.bucketPopup != null) {
            this.bucketPopup.dismiss();
        }
        setIndicator(textView, this.config.getTheme().getDownIcon());
    }

    /**
     * Runs on the background executor: builds the header and adapter, queries media of the
     * configured type, and moves every adapter change onto the main thread through handler.
     */
    private void loadMedia(final WeakReference<RecyclerView> recyclerViewRef, final WeakReference<TextView> confirmViewRef) {
        // release() may run on the main thread while this query is still going, so the query keeps
        // its own config and handler; after a release before the start there is nothing to load.
        final MediaPickerConfig config = this.config;
        final Handler handler = this.handler;
        if (config == null || handler == null) {
            return;
        }
        final List<MediaItem> mediaItems = new ArrayList<>();
        // Rows are collected here on the background thread and handed to the adapter's list on the
        // main thread.
        final List<MediaItem> loadedItems = new ArrayList<>();
        // Crop mode hides the capture header; filterByBucket restores the same value for the "all"
        // bucket.
        this.showCaptureHeader = !config.isEnableCrop();
        if (this.showCaptureHeader) {
            // The second argument is true only for the image type.
            mediaItems.add(new MediaItem(true, config.getMediaType() == MediaType.TYPE_IMAGE));
        }
        // A one-slot array lets the anonymous callbacks set and read the adapter created in
        // onCount.
        final MediaAdapter[] mediaAdapterArr = new MediaAdapter[1];
        MediaLoader.MediaQueryCallback callback = new MediaLoader.MediaQueryCallback() {
            @Override
            public void onCount(int count) {
                // The adapter wraps mediaItems directly, so the rows onItem collects show up once
                // onComplete adds them on the main thread and notifies it.
                mediaAdapterArr[0] = new MediaAdapter(R.layout.photo_capture_item, R.layout.mp_rv_media_item, mediaItems, new MediaAdapter.OnItemCheckListener() {
                    @Override
                    public void onItemCheck(boolean hasSelection, int selectedCount, int maxCount, MediaItem mediaItem) {
                        MediaPickerPresenter.this.updateConfirmButton(hasSelection, selectedCount, maxCount, confirmViewRef);
                    }
                });
                // Child clicks come from the capture container and the thumbnail; both are ignored
                // while the view is detached.
                mediaAdapterArr[0].setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                        List<MediaItem> list;
                        if (!MediaPickerPresenter.this.isViewDetached()) {
                            if (view.getId() == R.id.capture_container) {
                                MediaPickerPresenter.this.viewRef.get().startCapture(config.getMediaType() == MediaType.TYPE_IMAGE);
                                return;
                            }
                            List<MediaItem> data = baseQuickAdapter.getData();
                            // the capture header is not part of the preview list
                            if (MediaPickerPresenter.this.showCaptureHeader) {
                                // For example, with a header plus 5 media and a tap at position 3,
                                // the preview gets data[1..5] and index 2, the same media. With
                                // only the header, an empty list is passed.
                                if (data.size() > 1) {
                                    list = data.subList(1, data.size());
                                } else {
                                    list = new ArrayList<>();
                                }
                                position--;
                            } else {
                                list = data;
                            }
                            MediaPickerPresenter.this.viewRef.get().showPreview(list, position, config.getMediaType());
                        }
                    }
                });
                mediaAdapterArr[0].openLoadAnimation(config.getSpanCount());
                // Attached on the main thread because views may only be touched there; a collected
                // grid is skipped.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        RecyclerView recyclerView = recyclerViewRef.get();
                        if (recyclerView != null) {
                            recyclerView.setAdapter(mediaAdapterArr[0]);
                        }
                    }
                });
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onItem(int index, @NonNull MediaInfo mediaInfo) {
                // The text from the last dot onward is taken as the extension and stored as the
                // thumbnail path. A name without a dot always passes the type check.
                int dotIndex = mediaInfo.getFolder().lastIndexOf(".");
                boolean skip = false;
                boolean typeMatched = true;
                if (dotIndex != -1) {
                    // The extension keeps its dot, so configured entries need the dot: ".jpg"
                    // matches "a.JPG" ignoring case, while "jpg" never matches.
                    String extension = mediaInfo.getFolder().substring(dotIndex);
                    mediaInfo.setThumbnailPath(extension);
                    // with a configured list, only the listed extensions match
                    if (config.getMimeTypes() != null && config.getMimeTypes().size() > 0) {
                        typeMatched = false;
                        for (String mimeType : config.getMimeTypes()) {
                            if (extension.equalsIgnoreCase(mimeType)) {
                                typeMatched = true;
                                break;
                            }
                        }
                    }
                }
                // An item is also rejected when the global filter exists, is enabled and filters it.
                if (typeMatched
                        && (MediaPicker.getFilter() == null || MediaPicker.getFilter().accept(mediaInfo)
                        || !MediaPicker.getFilter().isActive())) {
                    // Limits of -1 mean no limit. For audio and video, exceeding either the size
                    // or the duration limit rejects the item; for example, a maximum duration of
                    // 15000 rejects a row of 20000.
                    switch (config.getMediaType()) {
                        case TYPE_IMAGE:
                            // For images only the size limit is applied, and -1 means no limit.
                            if (config.getMaxSize() != -1L
                                    && mediaInfo.getSize() > config.getMaxSize()) {
                                skip = true;
                            }
                            break;
                        case TYPE_AUDIO:
                            if ((config.getMaxSize() != -1L && mediaInfo.getSize() > config.getMaxSize()
                                    || config.getMaxDuration() != -1L && mediaInfo.getDuration() > config.getMaxDuration())) {
                                skip = true;
                            }
                            break;
                        case TYPE_VIDEO:
                            if ((config.getMaxSize() != -1L && mediaInfo.getSize() > config.getMaxSize()
                                    || config.getMaxDuration() != -1L && mediaInfo.getDuration() > config.getMaxDuration())) {
                                skip = true;
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    skip = true;
                }
                if (!skip) {
                    MediaPickerPresenter.this.addMediaItem(loadedItems, mediaInfo);
                }
            }

            @Override
            public void onComplete() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mediaItems.addAll(loadedItems);
                        mediaAdapterArr[0].notifyDataSetChanged();
                        if (!MediaPickerPresenter.this.isViewDetached()) {
                            MediaPickerPresenter.this.viewRef.get().hideLoading();
                        }
                    }
                });
            }
        };
        // Media of any other type starts no query, so no adapter is created and loading is never
        // hidden.
        switch (config.getMediaType()) {
            case TYPE_VIDEO:
                // Each query needs the grid's context, so the grid must still be alive when the
                // load starts.
                MediaLoader.queryVideos(recyclerViewRef.get().getContext(), callback);
                return;
            case TYPE_AUDIO:
                MediaLoader.queryAudios(recyclerViewRef.get().getContext(), callback);
                return;
            case TYPE_IMAGE:
                MediaLoader.queryImages(recyclerViewRef.get().getContext(), callback);
                return;
            default:
                return;
        }
    }

    /**
     * Wraps one queried row in a new MediaItem and appends it to the list.
     */
    private void addMediaItem(@NonNull List<MediaItem> list, MediaInfo mediaInfo) {
        MediaItem mediaItem = new MediaItem();
        mediaItem.setInfo(mediaInfo);
        list.add(mediaItem);
    }

    /**
     * Linear scan by id. The "all" item's null id never matches, and a null id or list gives
     * false.
     */
    private boolean containsBucket(String bucketId, List<BucketAdapter.BucketItem> list) {
        if (bucketId == null || list == null) {
            return false;
        }
        for (BucketAdapter.BucketItem bucketItem : list) {
            if (bucketId.equals(bucketItem.getBucketId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Converts density-independent pixels to pixels using the screen's density; 10 dp at density 2
     * gives 20 px.
     */
    private float dipToPixels(@NonNull Resources resources, float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, resources.getDisplayMetrics());
    }
}
