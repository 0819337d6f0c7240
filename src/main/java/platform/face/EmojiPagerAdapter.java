/*
 * A ViewPager adapter over a fixed list of prebuilt views. instantiateItem adds the view at a
 * position and returns that same view as the page key, so isViewFromObject is an identity check.
 * destroyItem removes the view again.
 */
package platform.face;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public 

class EmojiPagerAdapter 

extends PagerAdapter {

	private List<View> pages;
	
	public EmojiPagerAdapter(List<View> pages){
		this.pages = pages;
	}
	
	@Override
	public void destroyItem(View v, int position, Object object){
		((ViewPager)v).removeView(pages.get(position));
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public int getItemPosition(Object object){
		// The default implementation reports every page as unchanged, so replacing views in the
		// list is not reflected without a new adapter.
		return super.getItemPosition(object);
	}
	
	@Override
	public Object instantiateItem(View v, int position){
		((ViewPager)v).addView(pages.get(position));
		return pages.get(position);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
