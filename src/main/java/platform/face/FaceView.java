/*
 * A swipeable emoji keyboard built as a ViewPager of 7-column grids, one grid per page of
 * EmojiManager.pages. The grids sit between two blank edge pages, with a hidden or highlighted dot
 * for each page view. setUp runs only from onFinishInflate and reads the pages once, so loadEmojis
 * must have filled them first; otherwise only the blank edges exist. Tapping an emoji inserts its
 * image span at the cursor of the EditText passed to setEditText. Tapping the delete cell sends a
 * DEL key press.
 */
package platform.face;

import android.app.Instrumentation;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class FaceView extends RelativeLayout implements AdapterView.OnItemClickListener {

	private EditText editText;
	private List<FaceAdapter> adapters;
	private ArrayList<View> pageViews;
	private ViewPager pager;
	private ArrayList<ImageView> indicators;
	private LinearLayout indicatorContainer;
	private List<List<FaceItem>> emojiPages;
	Handler handler = new Handler();
	private Context context;
	/**
	 * This is an index into adapters and equals the pager position minus one, because of the
	 * leading blank page.
	 */
	private int currentPage = 0;

	public FaceView(final Context context) {
		super(context);
		this.context = context;
		inflateLayout(context);
	}

	public FaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflateLayout(context);
	}

	public FaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		inflateLayout(context);
	}

	/**
	 * The layout is attached to this view, so findViewById can locate the pager and the indicator
	 * row among its children.
	 */
	private void inflateLayout(final Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.faceview_layout, this, true);
		pager = (ViewPager) findViewById(R.id.vp_contains);
		indicatorContainer = ((LinearLayout) findViewById(R.id.iv_image));
	}

	/**
	 * The resulting order is blank, grid pages, blank, so pager position p shows emoji page p - 1.
	 */
	private void buildPages() {
		pageViews = new ArrayList<View>();
		View nullView1 = new View(context);
		nullView1.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView1);
		adapters = new ArrayList<FaceAdapter>();
		for (int i = 0; i < emojiPages.size(); i++) {
			GridView view = new GridView(context);
			FaceAdapter adapter = new FaceAdapter(context, emojiPages.get(i));
			view.setAdapter(adapter);
			adapters.add(adapter);
			view.setOnItemClickListener(this);
			// With 21 cells per page, 7 columns give 3 full rows.
			view.setNumColumns(7);
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setHorizontalSpacing(1);
			view.setVerticalSpacing(1);
			view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			view.setCacheColorHint(0);
			view.setPadding(5, 0, 5, 0);
			view.setSelector(new ColorDrawable(Color.TRANSPARENT)); 
			view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT));
			view.setGravity(Gravity.CENTER);
			pageViews.add(view);
		}
		View nullView2 = new View(context);
		nullView2.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView2);
	}

	/**
	 * The order matters: indicators are sized from pageViews, and the pager's listener reads
	 * indicators.
	 */
	private void setUp() {
		buildPages();
		buildIndicators();
		setUpPager();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// This is the same list object that EmojiManager fills; a later reload does not rebuild
		// these views.
		emojiPages = EmojiManager.getInstance().pages;
		setUp();
	}

	private void setUpPager() {
		pager.setAdapter(new EmojiPagerAdapter(pageViews));
		// Position 1 is the first emoji page, or the trailing blank when no pages were loaded.
		pager.setCurrentItem(1);
		currentPage = 0;
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				currentPage = position - 1;
				updateIndicators(position);
				// the blank first and last pages bounce back to the nearest real page, if there is one
				if((position==indicators.size()-1||position==0)&&indicators.size()>2){
					if(position==0){
						pager.setCurrentItem(position+1);
						indicators.get(1).setBackgroundResource(R.drawable.d2);
					}else{
						pager.setCurrentItem(position-1);
						indicators.get(position-1).setBackgroundResource(R.drawable.d2);
					}
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is looked up through currentPage, not parent, with position indexing that
		// page's 21 entries.
		FaceItem item = (FaceItem) adapters.get(currentPage).getItem(position);
		if (item.getResId() == R.drawable.face_del_icon) {
			// Instrumentation key injection cannot run on the main thread, hence the worker
			// thread. The press goes to whichever view has focus, and failures are ignored.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Instrumentation inst = new Instrumentation();
						inst.sendKeyDownUpSync(KeyEvent.KEYCODE_DEL);
					} catch (Exception e) {
					}
				}
			}).start();
		}
		
		// Blank and delete cells have no code, so they insert nothing.
		if (!TextUtils.isEmpty(item.getCode())) {
			SpannableString ss = EmojiManager.getInstance().createEmojiSpan(getContext(), item.getResId(), item.getCode());
			Editable et = editText.getEditableText();
			int index = editText.getSelectionStart();
			et.insert(index, ss);
		}
	}

	/**
	 * This must be called before the first emoji tap, because onItemClick writes to this field.
	 */
	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	/**
	 * There is one dot for each page view, blanks included, so dot indexes match pager positions.
	 * The blank-page dots are hidden, and dot 1 starts highlighted to match the initial position.
	 */
	private void buildIndicators() {
		indicators = new ArrayList<ImageView>();
		for (int i = 0; i < pageViews.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageView.setBackgroundResource(R.drawable.d1);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			layoutParams.width = 8;
			layoutParams.height = 8;
			indicatorContainer.addView(imageView, layoutParams);
			
			if(i==0||(i==pageViews.size()-1))
				imageView.setVisibility(GONE);
			
			if (i == 1) {
				imageView.setBackgroundResource(R.drawable.d2);
			}
			indicators.add(imageView);
		}
	}

	/**
	 * Index 0 is never touched; every other dot is set to d2 if it matches the page and d1
	 * otherwise.
	 */
	public void updateIndicators(int page) {
		for (int i = 1; i < indicators.size(); i++) {
			if (page == i) {
				indicators.get(i).setBackgroundResource(R.drawable.d2);
			} else {
				indicators.get(i).setBackgroundResource(R.drawable.d1);
			}
		}
	}

	public interface OnFaceSelectListener {
		void onFaceSelected(FaceItem faceItem, SpannableString faceString);
		void onCleared();
	}
}
