/*
 * An emoji panel for a text field, filled in onFinishInflate from EmojiManager's pages. The pages
 * are laid out as a blank view, one seven-column grid per group, then another blank view. Dots
 * mirror those pages, with the two outer dots hidden. Swiping onto a blank page bounces back to
 * the nearest grid, and currentPage keeps the grid index as the pager index minus one. A grid tap
 * either deletes backwards, removing a whole "[...]" token when possible, or inserts an emoji span
 * at the cursor. The face button hides the keyboard through a listener and then toggles the panel
 * after a short delay.
 */
package com.alvilia.ubabe.app000005.widget.face;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.alvilia.ubabe.R;

import java.util.ArrayList;
import java.util.List;

import platform.face.EmojiManager;
import platform.face.EmojiPagerAdapter;
import platform.face.FaceAdapter;
import platform.face.FaceItem;

public class FaceRelativeLayout extends RelativeLayout implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * One dot per entry of pageViews, blanks included, so dot index equals pager index.
     */
    private ArrayList<ImageView> dotViews;
    private ArrayList<View> pageViews;

    private ViewPager viewPager;
    private LinearLayout dotContainer;

    private View faceChooseLayout;

    private List<List<FaceItem>> faceGroups;
    private List<FaceAdapter> adapters;

    private OnCorpusSelectedListener corpusListener;
    private OnHideSoftKeyboardListener keyboardListener;
    private OnChoosePhotoListener photoListener;
    private Context context;
    /**
     * Adapter index of the visible grid, equal to the pager index minus one because of the leading
     * blank page.
     */
    private int currentPage = 0;

    /**
     * Each message flips the panel between visible and gone; it is driven by a delayed message
     * from the face button.
     */
    private Handler toggleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (faceChooseLayout.getVisibility() == View.VISIBLE) {
                faceChooseLayout.setVisibility(View.GONE);
            } else {
                faceChooseLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    public FaceRelativeLayout(Context context) {
        super(context);
        this.context = context;
    }

    public FaceRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public FaceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * 初始化表情下面的点点
     */
    private void initDots() {
        dotViews = new ArrayList<ImageView>();
        for (int i = 0; i < pageViews.size(); i++) {
            ImageView iv = new ImageView(context);
            iv.setBackgroundResource(R.drawable.d1);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // LayoutParams take raw pixels, so these margins and the 8 by 8 size do not scale with
            // screen density.
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            layoutParams.width = 8;
            layoutParams.height = 8;
            dotContainer.addView(iv, layoutParams);

            // These two dots stand for the blank padding pages and are never shown.
            if (i == 0 || i == pageViews.size() - 1) {
                iv.setVisibility(View.GONE);
            }

            // Dot 1 starts highlighted to match setupViewPager opening on pager item 1, the first
            // grid.
            if (i == 1) {
                iv.setBackgroundResource(R.drawable.d2);
            }
            dotViews.add(iv);
        }
    }

    /**
     * The photo button may be absent from the layout, so it is null-checked; the face button and
     * edit field are required.
     */
    private void findViews() {
        viewPager = findViewById(R.id.vp_contains);
        editText = findViewById(R.id.ed_dis_detail);
        dotContainer = findViewById(R.id.iv_image);
        editText.setOnClickListener(this);
        findViewById(R.id.btn_face).setOnClickListener(this);
        View photoButton = findViewById(R.id.btn_photo);
        if (photoButton != null) {
            photoButton.setOnClickListener(this);
        }
        faceChooseLayout = findViewById(R.id.ll_facechoose);

    }

    /**
     * Optional field set through setEditView. On the next item click it replaces editText, so
     * every later insert and delete goes to it.
     */
    private EditText editView;
    private EditText editText;

    /**
     * 初始化表情
     */
    private void initFaceGrids() {
        // For three groups this builds [blank, grid0, grid1, grid2, blank], a size of 5, which
        // initDots and the pager rely on.
        pageViews = new ArrayList<View>();
        View nullView1 = new View(context);
        nullView1.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(nullView1);

        adapters = new ArrayList<FaceAdapter>();
        for (int i = 0; i < faceGroups.size(); i++) {
            //每一页的表情
            GridView grid = new GridView(context);

            FaceAdapter adapter = new FaceAdapter(context, faceGroups.get(i));
            grid.setAdapter(adapter);
            adapters.add(adapter);

            grid.setOnItemClickListener(this);
            grid.setNumColumns(7);
            grid.setBackgroundColor(Color.TRANSPARENT);
            grid.setHorizontalSpacing(1);
            grid.setVerticalSpacing(1);
            grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            grid.setCacheColorHint(0);
            grid.setPadding(5, 0, 5, 0);
            grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
            grid.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            grid.setGravity(Gravity.CENTER);
            pageViews.add(grid);
        }

        View nullView2 = new View(context);
        nullView2.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(nullView2);
    }

    /**
     * The order matters: the views must be found before the dots are added to dotContainer, and
     * pageViews must exist before initDots and setupViewPager use it.
     */
    private void init() {
        findViews();
        initFaceGrids();
        initDots();
        setupViewPager();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_face:
                if (keyboardListener != null) {
                    keyboardListener.onHideSoftKeyboard();
                }
                // The panel toggle runs 50 ms later on the handler, after the hide-keyboard
                // callback has been made.
                toggleHandler.sendMessageDelayed(toggleHandler.obtainMessage(), 50);
                break;
            case R.id.btn_photo:
                if (photoListener != null) {
                    photoListener.onChoosePhoto();
                }
                break;
            case R.id.ed_dis_detail:
                // Tapping the text field only closes the panel and never opens it.
                if (faceChooseLayout.getVisibility() == View.VISIBLE) {
                    faceChooseLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Must be read before init, because initFaceGrids builds one grid per group here.
        faceGroups = EmojiManager.getInstance().pages;

        init();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position is relative to the grid that was tapped, so the adapter is picked by
        // currentPage rather than by the parent view.
        FaceAdapter adapter = adapters.get(currentPage);

        FaceItem item = (FaceItem) adapter.getItem(position);

        if (editView != null) {
            editText = editView;
        }

        // 删除操作
        if (item.getResId() == R.drawable.face_del_icon) {
            // Deletes backwards from the cursor; a trailing "]" removes the whole "[...]" token
            // back to the last "[", when no other "]" lies between them.
            int selection = editText.getSelectionStart();
            String text = editText.getText().subSequence(0, selection).toString();
            if (selection > 0) {
                // Example: "ab[smile]" with the cursor at 9 ends in "]", lastIndexOf("[") is 2 and
                // there is no "]" before index 8, giving -1. Since 2 > -1, the cut runs from 2 to
                // 9 and removes "[smile]". Because text ends at the cursor, text.length() equals
                // the old selection.
                if ("]".equals(text.substring(selection - 1, selection)) && text.lastIndexOf("[") > text.lastIndexOf("]", selection - 2)) {
                    selection = text.lastIndexOf("[");
                    editText.getText().delete(selection, selection + (text.length() - selection));
                    return;
                }
                // Otherwise one character before the cursor is removed; at position 0 nothing
                // happens.
                editText.getText().delete(selection - 1, selection);
            }
        }

        // corpusListener is told before the insert, and keyboardListener gets the same span right
        // after it.
        if (!TextUtils.isEmpty(item.getCode())) {
            if (corpusListener != null) {
                corpusListener.onCorpusSelected(item);
            }
            SpannableString spannableString = EmojiManager.getInstance().createEmojiSpan(getContext(), item.getResId(), item.getCode());

            int start = editText.getSelectionStart();
            editText.getText().insert(start, spannableString);
            if (keyboardListener != null) {
                keyboardListener.onFaceInserted(spannableString);
            }
        }
    }

    public void setEditView(EditText editView) {
        this.editView = editView;
    }

    public void setOnChoosePhotoListener(OnChoosePhotoListener listener) {
        this.photoListener = listener;
    }

    public void setOnCorpusSelectedListener(OnCorpusSelectedListener listener) {
        corpusListener = listener;
    }

    public void setOnhideSoftKeyboardListener(OnHideSoftKeyboardListener listener) {
        keyboardListener = listener;
    }

    private void setupViewPager() {
        viewPager.setAdapter(new EmojiPagerAdapter(pageViews)); // 装填数据源

        // Opens on the first grid, past the leading blank page; currentPage 0 is its adapter
        // index.
        viewPager.setCurrentItem(1);
        currentPage = 0;
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int index) {
                // The blank pages give -1 or one past the last adapter; the bounce below moves the
                // pager back onto a grid.
                currentPage = index - 1;
                highlightDot(index);
                // The last dot index equals the last page index; landing on either blank page
                // bounces back to the nearest grid, if there is one.
                if ((index == dotViews.size() - 1 || index == 0) && dotViews.size() > 2) {
                    if (index == 0) {
                        viewPager.setCurrentItem(index + 1);
                        dotViews.get(1).setBackgroundResource(R.drawable.d2);
                    } else {
                        viewPager.setCurrentItem(index - 1);
                        dotViews.get(index - 1).setBackgroundResource(R.drawable.d2);
                    }

                }
            }
        });
    }

    public void highlightDot(int index) {
        // Starts at 1 because dot 0 is the hidden leading blank. Selecting a blank page therefore
        // lights only a hidden dot, or none, until the bounce re-highlights a visible one.
        for (int i = 1; i < dotViews.size(); i++) {
            if (index == i) {
                dotViews.get(i).setBackgroundResource(R.drawable.d2);
            } else {
                dotViews.get(i).setBackgroundResource(R.drawable.d1);
            }

        }
    }

    public boolean isFaceVisible() {
        return faceChooseLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * 隐藏表情框
     *
     * @return false 表情框未显示
     */
    public boolean hideFaceLayout() {
        // Returns true only when it actually hid the panel, so a caller can tell whether the call
        // did anything.
        if (faceChooseLayout.getVisibility() == View.VISIBLE) {
            faceChooseLayout.setVisibility(View.GONE);
            return true;
        } else {
            return false;
        }
    }

    /**
     * onCorpusSelected receives every picked item that carries a code, before its span is
     * inserted.
     */
    public interface OnCorpusSelectedListener {

        void onCorpusCleared();

        void onCorpusSelected(FaceItem emo);

    }

    /**
     * onHideSoftKeyboard runs when the face button is tapped, before the delayed toggle;
     * onFaceInserted gets each span after insertion.
     */
    public interface OnHideSoftKeyboardListener {

        void onHideSoftKeyboard();

        void onFaceInserted(SpannableString emo);

    }

    /**
     * Called when the optional photo button is tapped.
     */
    public interface OnChoosePhotoListener {
        void onChoosePhoto();
    }

}
