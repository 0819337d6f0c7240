/*
 * Shows the preview session's photos in a swipeable pager and lets the user check or uncheck each
 * one, up to limit. The state lives in selection, an insertion-ordered map from path to checked
 * flag, seeded from the launcher's list or from saved state; unchecking keeps the key with the
 * value false. The pager fragment reports page changes through PageChangeListener, which syncs the
 * check icon and the position title. Back and confirm both finish with RESULT_OK and the checked
 * paths, and differ only in the PREVIEW_RESULT_MODE extra.
 */
package platform.photo;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import platform.photo.model.PreviewItem;
import platform.photo.model.PreviewSession;
import platform.photo.widget.LayoutProvider;

/**
 * 预览图.
 */
public final class PhotoPreviewActivity extends Activity implements LayoutProvider {

    // photo preview frame
    private PhotoPreviewFragment fragment;
    // views
    private ImageView leftIcon;
    private TextView leftText;
    private TextView titleText;
    private ImageView checkIcon;
    private Button confirmButton;

    // config
    protected int limit = 1;
    // current photos
    protected LinkedHashMap<String, Boolean> selection = new LinkedHashMap<>();

    /**
     * Each key names the same value in three places: the start intent, the saved-state bundle and
     * the result intent's photo list.
     */
    public static final String EXTRA_PHOTOS = "bundle_photos";
    public static final String EXTRA_LIMIT = "bundle_limit";

    private void bindViews() {
        leftIcon = (ImageView) findViewById(R.id.iv_left);
        leftText = (TextView) findViewById(R.id.tv_left);
        titleText = (TextView) findViewById(R.id.tv_title);
        checkIcon = (ImageView) findViewById(R.id.iv_right);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
    }

    /**
     * Counts only true entries; for example, {a: true, b: false, c: true} gives 2.
     */
    private int countSelected() {
        int count = 0;
        for (Map.Entry<String, Boolean> entry : selection.entrySet()) {
            Boolean selected = entry.getValue();
            if (selected != null && selected) {
                count++;
            }
        }
        return count;
    }

    private ArrayList<String> getSelectedPaths() {
        ArrayList<String> result = new ArrayList<>();
        // LinkedHashMap keeps first-insertion order, and putting an existing key keeps its place,
        // so a photo that is unchecked and checked again still comes back in its original slot.
        for (Map.Entry<String, Boolean> entry : selection.entrySet()) {
            Boolean selected = entry.getValue();
            if (selected != null && selected) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    /**
     * 直接完成页面, 并按照选中项返回.
     */
    private void finishWithSelection() {
        Intent data = new Intent();
        // RESULT_MODE_SELECTED marks the confirm path; back sends RESULT_MODE_DEFAULT with the
        // same list.
        data.putExtra(BundleKeys.PREVIEW_RESULT_MODE, BundleKeys.RESULT_MODE_SELECTED);
        data.putExtra(EXTRA_PHOTOS, getSelectedPaths());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * 从 intent bundle 读取参数; saved state wins, so a recreated activity keeps the user's toggles.
     */
    private void readExtras(Bundle savedInstanceState) {
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        // With no bundle at all, limit keeps its default of 1 and nothing starts checked; a bundle
        // without the limit key also gives 1.
        if (bundle != null) {
            limit = bundle.getInt(EXTRA_LIMIT, 1);
            ArrayList<String> selected = bundle.getStringArrayList(EXTRA_PHOTOS);
            if (selected != null) {
                for (String path : selected) {
                    // Only true is written here; false entries appear only after a toggle.
                    selection.put(path, true);
                }
            }
        }
    }

    protected void setupViews() {
        // 返回
        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
        leftIcon.setOnClickListener(backListener);
        leftText.setOnClickListener(backListener);
        // 选择按钮
        View.OnClickListener toggleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCurrent();
            }
        };
        checkIcon.setOnClickListener(toggleListener);
        // 完成按钮
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection();
            }
        });
        // 图片预览页: the one the system restored on recreation, else a new one
        PhotoPreviewFragment restored = (PhotoPreviewFragment) getFragmentManager().findFragmentById(R.id.fl_container);
        fragment = restored != null ? restored : new PhotoPreviewFragment();
        // pageListener is a plain field, so it is assigned on restored and new fragments alike,
        // and before the commit, so the fragment can register it when it builds its pager.
        fragment.pageListener = new PageChangeListener();
        // 加载预览页
        if (restored == null) {
            // Adding only when nothing was restored avoids stacking a second preview in the
            // container.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(R.id.fl_container, fragment);
            ft.commitAllowingStateLoss();
        }
        // 初始化状态
        int currentIndex = PreviewSession.getInstance().getCurrentIndex();
        // The session must hold an item at currentIndex, because that item's path sets the initial
        // check icon.
        updateCheckIcon(isSelected(PreviewSession.getInstance().getItems().get(currentIndex).path));
        updateTitle(currentIndex);
        // The confirm count comes from the map rather than the session, so every checked path
        // counts, even one not in the preview list.
        updateConfirmText(countSelected());
    }

    /**
     * 根据选中标准 change check icon.
     */
    protected void toggleCurrent() {
        // itemAt returns null when the current page has no built view, and the tap is then
        // ignored.
        int index = fragment.getCurrentPosition();
        PreviewItem item = fragment.itemAt(index);
        if (item == null) {
            return;
        }
        Boolean selected = selection.get(item.path);
        // forSelect is the target state: it is true when the photo is currently unchecked.
        boolean forSelect = !(selected != null && selected);

        // 选择/取消选择
        int size = countSelected();
        if (forSelect) {
            // Example with limit 3 and 3 checked: checking a fourth shows a toast, resets
            // forSelect so the icon stays unchecked, and leaves size at 3.
            if (size >= limit) {
                Toast.makeText(this, "超过数量限制", Toast.LENGTH_SHORT).show();
                forSelect = false;
            } else {
                size++;
                selection.put(item.path, true);
            }
        } else {
            // Unchecking stores false instead of removing the key; countSelected and
            // getSelectedPaths skip such entries.
            size--;
            selection.put(item.path, false);
        }
        updateCheckIcon(forSelect);
        updateConfirmText(size);
    }

    @Override
    public void onBackPressed() {
        // Back also returns RESULT_OK with the currently checked paths, so
        // AlbumActivity.onActivityResult passes the result to the controller instead of finishing.
        Intent data = new Intent();
        data.putExtra(BundleKeys.PREVIEW_RESULT_MODE, BundleKeys.RESULT_MODE_DEFAULT);
        data.putExtra(EXTRA_PHOTOS, getSelectedPaths());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 视图与逻辑
        setContentView(getLayoutId());
        // Extras must be read before setupViews, which counts selection and shows the check state.
        readExtras(savedInstanceState);
        bindViews();
        setupViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_LIMIT, limit);
        // Only checked paths are saved, so false entries disappear on recreation while the order
        // is kept.
        outState.putStringArrayList(EXTRA_PHOTOS, getSelectedPaths());
    }

    /**
     * 启动预览视图 activity.
     */
    public static void start(Activity activity,
                             ArrayList<String> photos,
                             int limit) {
        Intent intent = new Intent(activity, PhotoPreviewActivity.class);
        intent.putStringArrayListExtra(EXTRA_PHOTOS, photos);
        intent.putExtra(EXTRA_LIMIT, limit);
        // The result returns to the launching activity's onActivityResult under
        // REQUEST_CODE_PREVIEW.
        activity.startActivityForResult(intent, BundleKeys.REQUEST_CODE_PREVIEW);
    }

    @Override
    public int getLayoutId() {
        return R.layout.photo_activity_photo_preview;
    }

    /**
     * A null path, or one never put in the map, counts as unchecked.
     */
    private boolean isSelected(@Nullable String path) {
        if (path != null) {
            Boolean selected = selection.get(path);
            return selected != null && selected;
        }
        return false;
    }

    /**
     * 将图标 icon 改变为对应状态.
     */
    private void updateCheckIcon(boolean forSelect) {
        checkIcon.setImageResource(forSelect ? R.drawable.photo_ic_checked : R.drawable.photo_ic_unchecked);
    }

    private void updateConfirmText(int size) {
        if (size == 0) {
            confirmButton.setText("完成");
        } else {
            confirmButton.setText("完成" + "(" + size + ")");
        }
    }

    private void updateTitle(int index) {
        List<PreviewItem> items = PreviewSession.getInstance().getItems();
        // Positions are shown one-based; for example, index 0 of 12 items reads 1 / 12.
        titleText.setText((index + 1) + " / " + items.size());
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // 应该设置当前对应的 checkbox
            String path = PreviewSession.getInstance().getItems().get(position).path;
            // The path comes from the session list at the pager position, so pager positions must
            // match session indexes.
            boolean selected = isSelected(path);
            updateCheckIcon(selected);
            updateTitle(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
