/*
 * Pages full-screen through the preview session's items in a ViewPager, starting at the session's
 * current index. Each page is a PhotoPreviewItemView built on demand; it shows the item's
 * placeholder first, then the file loaded by a Picasso instance whose transformer is sized to the
 * display. The adapter keys pages by their PreviewItem and caches built views by position, so
 * itemAt answers only for pages that currently exist. Page changes go to pageListener, which the
 * host must assign before the view is created.
 */
package platform.photo;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import platform.photo.model.PreviewItem;
import platform.photo.model.PreviewSession;
import platform.photo.widget.PhotoPreviewItemView;

/**
 * 全图预览框
 */
public class PhotoPreviewFragment extends Fragment {

    // view pager
    ViewPager viewPager;
    PhotoPagerAdapter pagerAdapter;
    // picasso
    Picasso picasso;
    // callback
    public ViewPager.OnPageChangeListener pageListener = null;

    @Nullable
    public PreviewItem itemAt(int index) {
        // Returns null when no view exists at index, for example a page the pager has already
        // destroyed.
        return pagerAdapter.itemAt(index);
    }

    public void refresh() {
        // Because getItemPosition returns POSITION_NONE, notifyDataSetChanged rebuilds every page,
        // so the current position is captured first and restored afterwards with smooth scrolling.
        int index = viewPager.getCurrentItem();
        pagerAdapter.notifyDataSetChanged();
        if (index >= 0) {
            viewPager.setCurrentItem(index, true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        Activity activity = getActivity();
        // picasso resize
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point out = new Point();
        display.getSize(out);
        ResizeTransformer picSize = new ResizeTransformer(activity);
        // Requests are sized to the full display; for example, a 1080 x 1920 portrait screen gives
        // those two bounds.
        picSize.width = out.x;
        picSize.height = out.y;
        picasso = new Picasso.Builder(activity).requestTransformer(picSize).build();
        // view
        View result = inflater.inflate(R.layout.photo_fragment_photo_preview, null);
        viewPager = (ViewPager) result.findViewById(R.id.vp);
        pagerAdapter = new PhotoPagerAdapter();
        // The items and the start index are read from the session when the view is created.
        pagerAdapter.items = PreviewSession.getInstance().getItems();
        viewPager.setAdapter(pagerAdapter);
        // pageListener is read only here, so it must be assigned before the view is created.
        viewPager.addOnPageChangeListener(pageListener);
        int index = PreviewSession.getInstance().getCurrentIndex();
        viewPager.setCurrentItem(index);
        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each onCreateView builds a new Picasso, so it is shut down along with the view.
        picasso.shutdown();
    }

    public int getCurrentPosition() {
        return viewPager.getCurrentItem();
    }

    /**
     * adapter 逻辑
     */
    public class PhotoPagerAdapter extends PagerAdapter {

        /**
         * Replaced with the session list in onCreateView before the adapter is attached to the
         * pager.
         */
        public List<PreviewItem> items = new ArrayList<>();
        /**
         * Captured at construction, which happens in onCreateView while the fragment is attached.
         */
        private final Activity activity = getActivity();
        /**
         * Built page views keyed by position: instantiateItem adds entries and destroyItem removes
         * them, which is what itemAt reads.
         */
        @NonNull
        private SparseArray<PhotoPreviewItemView> views = new SparseArray<>();

        PhotoPagerAdapter() {
        }

        private PhotoPreviewItemView createView(int position) {
            PhotoPreviewItemView view = new PhotoPreviewItemView(activity);
            view.setTag(position);
            PreviewItem item = items.get(position);
            view.setItem(item);
            // 占位图片
            Drawable placeholder = item.placeholder;
            if (placeholder != null) {
                // The placeholder, which only the tapped thumbnail carries, shows until Picasso
                // delivers the full file.
                view.setImageDrawable(placeholder);
            }
            // 原图加载
            File imageFile = new File(item.path);
            picasso.load(imageFile).into(view);
            return view;
        }

        @Nullable
        public PreviewItem itemAt(int position) {
            PhotoPreviewItemView view = views.get(position);
            if (view == null) {
                return null;
            }
            return view.getItem();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only a cached view is removed; a position with no entry is ignored.
            ImageView view = views.get(position);
            if (view != null) {
                container.removeView(view);
                views.remove(position);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A cached view is reused rather than being added to the container again.
            PhotoPreviewItemView view = views.get(position);
            if (view == null) {
                view = createView(position);
                views.put(position, view);
                container.addView(view);
            }
            // The page key is the PreviewItem itself, which isViewFromObject matches with equals.
            return view.getItem();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            PreviewItem item = ((PhotoPreviewItemView) view).getItem();
            if (item == null) {
                // Every page view must carry its item, because matching views to page keys depends
                // on it.
                throw new RuntimeException("item of view cant be null");
            }
            return item.equals(object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone forces a full rebuild on notifyDataSetChanged, which
            // refresh relies on.
            return POSITION_NONE;
        }
    }
}
