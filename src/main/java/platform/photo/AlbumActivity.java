/*
 * Hosts the photo grid for picking images and returns the chosen paths to the caller. onCreate
 * builds the AlbumController and has it read saved state or arguments first, because setupViews
 * and the grid fragment both read its mode and limit. The fragment reports selection size through
 * its listener to relabel the confirm button. Confirming collects the fragment's selected items
 * into a path list, which finishWithPhotos delivers. Results from activities launched from this
 * screen reach the controller only when they come back RESULT_OK.
 */
package platform.photo;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Set;

import platform.photo.model.PhotoItem;
import platform.photo.widget.LayoutProvider;

/**
 * 选择相册. 选择结果以 {@link android.app.Activity#RESULT_OK} 及图片路径列表返回.
 */
public class AlbumActivity extends Activity implements LayoutProvider {

    // presenter
    AlbumController presenter;
    // album frame
    protected AlbumFragment fragment;
    // views
    private ImageView leftIcon;
    private TextView leftText;
    private TextView rightText;
    private FrameLayout bottomBar;
    protected Button confirmButton;

    // find views
    private void bindViews() {
        leftIcon = (ImageView) findViewById(R.id.iv_left);
        leftText = (TextView) findViewById(R.id.tv_left);
        rightText = (TextView) findViewById(R.id.tv_right);
        bottomBar = (FrameLayout) findViewById(R.id.fl_bottom_bar);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
    }

    /**
     * Builds the list in the iteration order of the fragment's selected set; an empty selection
     * still finishes with RESULT_OK and an empty list.
     */
    private void confirmSelection() {
        Set<PhotoItem> items = fragment.getSelectedPhotos();
        ArrayList<String> result = new ArrayList<>(items.size());
        for (PhotoItem item : items) {
            result.add(item.path);
        }
        finishWithPhotos(result);
    }

    // 显示 activity 视图
    protected void setupViews() {
        // 查找控件
        bindViews();
        // 返回
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setResult, so the caller sees the default RESULT_CANCELED.
                finish();
            }
        });
        // 图片列表页: the one the system restored on recreation, else a new one
        AlbumFragment restored = (AlbumFragment) getFragmentManager().findFragmentById(R.id.fl_container);
        fragment = restored != null ? restored : createFragment();
        // The listener is a plain field that is not saved, so it is assigned again on both new and
        // restored fragments.
        fragment.selectionListener = new AlbumFragment.SelectionListener() {
            @Override
            public void onSelectionChanged(int size) {
                updateConfirmText(size);
            }
        };
        // 加载图片列表页
        if (restored == null) {
            // Adding only when nothing was restored keeps a single grid in the container after
            // recreation; commitAllowingStateLoss lets the commit go through even after state was
            // saved.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(R.id.fl_container, fragment);
            ft.commitAllowingStateLoss();
        }
        // 事件
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });
        // Modes 2 and 3 act on a single tap in the grid (return or crop), so the confirm bar has
        // no use there.
        if (presenter.getMode() == 2
                || presenter.getMode() == 3) {
            // 隐藏主要确认按钮
            bottomBar.setVisibility(View.GONE);
        }
        updateConfirmText(0);
    }

    /**
     * 创建列表构建.
     */
    protected AlbumFragment createFragment() {
        // Subclasses can override this to supply another grid fragment; it is called only when
        // none was restored.
        return new AlbumFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK closes this screen as well, with no result set.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        presenter.handleResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller must exist and read its arguments before setupViews, which queries
        // getMode, and before the fragment reads getMode and getMaxChooseCount; setContentView
        // must also come first so bindViews finds the views.
        presenter = new AlbumController(this);
        presenter.readArguments(savedInstanceState);
        setContentView(getLayoutId());
        setupViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Hands the outgoing bundle to the controller, which is the same bundle readArguments
        // receives on recreation.
        presenter.saveState(outState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_album;
    }

    /**
     * 设置当前选择的图片.
     *
     * @param paths 图片路径列表
     */
    public void setSelectedPhotos(ArrayList<String> paths) {
        fragment.setSelectedPhotos(paths);
        // The fragment's setSelectedPhotos does not notify the listener, so the count is refreshed
        // here instead.
        updateConfirmText(paths.size());
    }

    private void updateConfirmText(int size) {
        // Example: 0 shows the plain done label, while 3 shows the label followed by (3).
        if (size == 0) {
            confirmButton.setText(getResources().getText(R.string.done));
        } else {
            confirmButton.setText(getResources().getText(R.string.done) + "(" + size + ")");
        }
    }

    /**
     * 通过选择图片列表完成当前 {@link android.app.Activity}.
     *
     * @param paths 选择图片
     */
    public void finishWithPhotos(ArrayList<String> paths) {
        Intent data = new Intent();
        // The paths go under BundleKeys.PHOTOS as the RESULT_OK payload.
        data.putExtra(BundleKeys.PHOTOS, paths);
        setResult(RESULT_OK, data);
        finish();
    }
}
