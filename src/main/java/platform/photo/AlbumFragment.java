/*
 * Shows JPEG and PNG images from MediaStore in a three-column grid, newest first, and loads them
 * in pages of 50 through a CursorLoader as the user scrolls near the end. Tap handling follows the
 * controller's mode: mode 1 opens a full-screen preview of the loaded photos, mode 2 returns the
 * tapped photo at once, and mode 3 hands its file to the controller for cropping; a capture item
 * view starts the camera. Check-mark taps toggle membership in the adapter's selected set, bounded
 * by maxSelect, and report the new size through selectionListener. The loading, loadedCount and
 * allLoaded fields keep page requests from overlapping and stop scroll-triggered loads after a
 * short page.
 */
package platform.photo;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import platform.photo.adapter.BaseListAdapter;
import platform.photo.adapter.PhotoAdapter;
import platform.photo.model.PhotoItem;
import platform.photo.model.PreviewItem;
import platform.photo.model.PreviewSession;
import platform.photo.widget.BaseListItemView;
import platform.photo.widget.CaptureItemView;
import platform.photo.widget.LayoutProvider;
import platform.photo.widget.PhotoItemView;

public class AlbumFragment extends Fragment implements LayoutProvider {

    // 以下为图片列表显示参数
    private static final int SPAN_COUNT = 3;
    /**
     * Spacings are in dp and are converted to pixels with the display density in onCreateView.
     */
    private static final int EDGE_SPACING_DP = 7;
    private static final int ITEM_SPACING_DP = 8;
    // 分页加载参数
    private static final int PAGE_SIZE = 50;
    /**
     * Bundle key that carries the next page's offset from loadMore to onCreateLoader; PAGE_SIZE is
     * both each query's row limit and the threshold below which a page counts as the last.
     */
    private static final String KEY_LAST_INDEX = "bundle_last_index";

    // album view
    protected RecyclerView recyclerView;

    // list loader
    private PhotoLoaderCallbacks loaderCallbacks;
    // adapter
    private PhotoAdapter adapter;
    // loader
    private Picasso picasso;
    // mode
    private int chooseMode;

    // callbacks
    public interface SelectionListener {
        void onSelectionChanged(int size);
    }

    /**
     * Set by the host activity. It is called after every check-mark tap, including one refused by
     * the limit, but never by setSelectedPhotos.
     */
    public SelectionListener selectionListener;

    // config
    private int maxSelect = 0;

    // 分页加载参数
    private int loadedCount = 0;
    /**
     * loadedCount is the offset for the next query; loading blocks a second restartLoader until
     * onLoadFinished runs; allLoaded stops scroll-triggered loads.
     */
    private boolean loading = false;
    private boolean allLoaded = false;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The host must be an AlbumActivity, because its presenter is read below.
        Activity activity = getActivity();
        // 计算图片大小(边距与个数) 图片宽度 = (屏幕宽度 - 视图边距 - 项目边距) / 项目数量
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        final int edgeSpacing = Math.round(EDGE_SPACING_DP * dm.density);
        final int itemSpacing = Math.round(ITEM_SPACING_DP * dm.density);
        // Example: a screen 1080 px wide at density 3 gives edge 21 and item 24, so each cell is
        // (1080 - 42 - 48) / 3 = 330 px.
        final int imageWidth = (dm.widthPixels - edgeSpacing * 2 - itemSpacing * 2) / SPAN_COUNT;
        // picasso resize
        ResizeTransformer picSize = new ResizeTransformer(activity);
        picSize.width = imageWidth;
        picSize.height = imageWidth;
        // The transformer gets a square cell size and is applied to every request made through
        // this private Picasso instance, which onDestroyView shuts down.
        picasso = new Picasso.Builder(activity).requestTransformer(picSize).build();
        // read config
        AlbumController presenter = ((AlbumActivity) getActivity()).presenter;
        chooseMode = presenter.getMode();
        maxSelect = presenter.getMaxChooseCount();
        // 图片列表显示
        View result = inflater.inflate(getLayoutId(), null);
        recyclerView = (RecyclerView) result.findViewById(getRecyclerViewId());
        recyclerView.setLayoutManager(new GridLayoutManager(activity, SPAN_COUNT));
        // adapter
        adapter = new PhotoAdapter(activity);
        adapter.setImageLoader(picasso);
        adapter.setSingle(chooseMode == 2
                || chooseMode == 3);
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener<PhotoItem>() {
            @Override
            public void onItemClick(BaseListItemView<PhotoItem> view) {
                // Capture taps start the camera in every mode, while photo taps do nothing in any
                // mode other than 1, 2 or 3.
                if (view instanceof CaptureItemView) {
                    openCamera();
                } else if (view instanceof PhotoItemView) {
                    if (chooseMode == 1) {
                        previewPhoto((PhotoItemView) view);
                    } else if (chooseMode == 2) {
                        // 单图模式, 直接返回
                        returnSinglePhoto((PhotoItemView) view);
                    } else if (chooseMode == 3) {
                        // 单文件模式
                        returnSingleFile((PhotoItemView) view);
                    }
                }
            }
        });
        adapter.setCheckedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes the clicked view is the PhotoItemView itself.
                toggleSelection((PhotoItemView) v);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Edge spacing outside the grid and item spacing between columns, shared out so
                // every cell is imageWidth wide.
                int column = parent.getChildAdapterPosition(view) % SPAN_COUNT;
                // Example at density 1: edge 7, item 8, share (14 + 16) / 3 = 10, so the three
                // columns get left/right insets of 7/3, 5/5 and 3/7. Each gap between columns is
                // then 8, and every cell gives up the same 10.
                int share = (edgeSpacing * 2 + itemSpacing * 2) / SPAN_COUNT;
                int left = edgeSpacing + column * (itemSpacing - share);
                outRect.set(left, edgeSpacing, share - left, edgeSpacing);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 全部加载后不触发加载
                if (allLoaded) {
                    return;
                }
                // 加载更多
                GridLayoutManager layoutManager = (GridLayoutManager) AlbumFragment.this.recyclerView.getLayoutManager();
                // Loads when the last visible position is within five of the item count and the
                // user is scrolling down. Example: with 50 items, reaching position 45 requests
                // the next page.
                if (layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 5 && dy > 0) {
                    loadMore();
                }
            }
        });
        // loader callbacks
        loaderCallbacks = new PhotoLoaderCallbacks();
        // 加载第一页图片
        loadMore();
        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Loader id 0 is the one every loadMore restarts; destroying it stops callbacks into a
        // view that no longer exists.
        getLoaderManager().destroyLoader(0);
        // Each onCreateView builds a new Picasso, so each view teardown shuts it down.
        picasso.shutdown();
    }

    private void openCamera() {
        ((AlbumActivity) getActivity()).presenter.startCamera();
    }

    /**
     * 预览.
     */
    private void previewPhoto(PhotoItemView clicked) {
        // 查找在 list 中的位置
        PhotoItem item = clicked.get();
        // Every loaded photo becomes a preview item. Only the tapped one, found by identity, gets
        // its current thumbnail as placeholder, and its position becomes the start index; if it is
        // not found, preview starts at 0.
        List<PreviewItem> items = new ArrayList<>();
        List<PhotoItem> photos = adapter.getItems();
        int index = 0;
        for (int i = 0; i < photos.size(); i++) {
            PhotoItem photo = photos.get(i);
            Drawable placeholder = null;
            if (photo == item) {
                placeholder = clicked.getDrawable();
                index = i;
            }
            items.add(PreviewItem.create(photo.path, placeholder));
        }
        // 设置预览图片集合
        PreviewSession.getInstance().setCurrentIndex(index);
        // The session must be filled before the preview starts, because PhotoPreviewActivity and
        // its fragment read items and index from it while building their views.
        PreviewSession.getInstance().setItems(items);
        // 启动预览页面
        Set<PhotoItem> selected = adapter.getSelectedPhotos();
        ArrayList<String> results = new ArrayList<>(selected.size());
        for (PhotoItem p : selected) {
            results.add(p.path);
        }
        // The current selection and maxSelect seed the preview's toggles, and its result comes
        // back to the host activity under REQUEST_CODE_PREVIEW.
        PhotoPreviewActivity.start(getActivity(), results, maxSelect);
    }

    /**
     * 单文件模式
     *
     * @param clicked 点击图片
     */
    private void returnSingleFile(PhotoItemView clicked) {
        AlbumController presenter = ((AlbumActivity) getActivity()).presenter;
        PhotoItem item = clicked.get();
        // A view with no bound item is ignored.
        if (item != null) {
            // Mode 3 hands the file to the controller for cropping instead of finishing here.
            presenter.startCrop(new File(item.path));
        }
    }

    /**
     * Can be overridden together with getLayoutId, so a subclass layout can hold the grid under
     * another id.
     */
    protected int getRecyclerViewId() {
        return R.id.rv;
    }

    /**
     * 单图模式, 直接返回所选图片
     */
    private void returnSinglePhoto(PhotoItemView clicked) {
        AlbumActivity activity = (AlbumActivity) getActivity();
        PhotoItem item = clicked.get();
        if (item != null) {
            ArrayList<String> photos = new ArrayList<>();
            photos.add(item.path);
            // Finishes the host at once with a one-element list and ignores the selected set.
            activity.finishWithPhotos(photos);
        }
    }

    /**
     * 选择/取消选择图片.
     */
    private void toggleSelection(PhotoItemView checkBox) {
        PhotoItem photo = checkBox.get();
        Set<PhotoItem> selected = adapter.getSelectedPhotos();
        // Example with maxSelect 9: a tenth photo is refused with a toast, while removing a photo
        // is always allowed; with maxSelect 0, every add is refused.
        if (selected.contains(photo)) {
            selected.remove(photo);
        } else if (selected.size() < maxSelect) {
            selected.add(photo);
        } else {
            Toast.makeText(getActivity(), "最多可以选择" + maxSelect + "张图片", Toast.LENGTH_SHORT).show();
        }
        // Redraws every cell so the check marks match the set.
        adapter.notifyDataSetChanged();
        // 通知上级连锁反应
        if (selectionListener != null) {
            // Reports the size even when a refused add left it unchanged.
            selectionListener.onSelectionChanged(selected.size());
        }
    }

    public Set<PhotoItem> getSelectedPhotos() {
        return adapter.getSelectedPhotos();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_album;
    }

    /**
     * 设置当前选择的图片. 此方法不通知上级 {@link SelectionListener}
     *
     * @param paths 图片路径列表
     */
    public void setSelectedPhotos(List<String> paths) {
        // The adapter marks photos by path; the caller must refresh its own count, as
        // AlbumActivity.setSelectedPhotos does.
        adapter.selectPaths(paths);
    }

    private void loadMore() {
        // A call made while a page is still loading is dropped, not queued.
        if (!loading) {
            Log.i(AlbumFragment.class.getSimpleName(), "loadMoreItems: lastIndex = " + loadedCount);
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_LAST_INDEX, loadedCount);
            loading = true;
            // restartLoader discards any earlier loader with id 0 and builds a new query at the
            // new offset through onCreateLoader.
            getLoaderManager().restartLoader(0, bundle, loaderCallbacks);
        }
    }

    // cursor list loader
    private class PhotoLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // Cleared first, so a null cursor still lets later scrolls try again.
            loading = false;
            if (data == null) {
                return;
            }
            List<PhotoItem> items = new ArrayList<>();
            // Turns every row of this page into a PhotoItem before the cursor is closed.
            for (boolean hasItem = data.moveToFirst(); hasItem; hasItem = data.moveToNext()) {
                items.add(PhotoItem.fromCursor(data));
            }
            data.close();
            // New rows are appended after those already shown, and the offset below advances by
            // the number of rows actually returned.
            adapter.addItems(items);
            adapter.notifyDataSetChanged();
            // 已加载
            loadedCount += items.size();
            // 全部加载完
            if (items.size() < PAGE_SIZE) {
                // Example: 120 images come back in pages of 50, 50 and 20; the 20-row page sets
                // this flag, leaving loadedCount at 120.
                allLoaded = true;
            }
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // lastIndex is the number of rows already loaded and becomes the LIMIT offset.
            int lastIndex = args.getInt(KEY_LAST_INDEX);
            // The two selection arguments fill both mime-type placeholders, and the LIMIT clause
            // rides on the sort-order string. Example: lastIndex 100 gives date_added DESC LIMIT
            // 100, 50, which is rows 101 to 150, newest first.
            return new CursorLoader(getActivity(),
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    PhotoItem.PROJECTION,
                    String.format(Locale.ENGLISH, "%s = ? or %s = ?",
                            MediaStore.Images.Media.MIME_TYPE,
                            MediaStore.Images.Media.MIME_TYPE),
                    new String[]{"image/jpeg", "image/png"},
                    MediaStore.Images.Media.DATE_ADDED + " DESC " + // 按时间降序倒叙
                            "LIMIT " + lastIndex + ", " + PAGE_SIZE // 分页加载
            );
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            loader.reset();
        }
    }
}
