/*
 * Pages through a fixed list of prebuilt views: each page object is the view itself, added to the
 * pager on creation and removed on destruction so it can be added again later.
 */
package cn.sh.ideal.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 翻页适配器：按位置显示给定的视图
 */
public class GuideAdapter extends PagerAdapter {

	private int count;
	private List<View> views;

	/**
	 * count is kept apart from the list, and instantiateItem indexes the list by position, so
	 * count must not exceed views.size().
	 */
	public GuideAdapter(int count, List<View> views) {
		this.count = count;
		this.views = views;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
