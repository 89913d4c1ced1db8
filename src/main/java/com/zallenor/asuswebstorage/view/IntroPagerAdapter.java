/*
 * Serves a fixed list of already built views as pager pages. Each page's key is its view, so
 * isViewFromObject is an identity check. A change of the list's size needs notifyDataSetChanged,
 * as with any PagerAdapter.
 */
package com.zallenor.asuswebstorage.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pager adapter over ready-made page views (the intro pages): each position shows its view.
 */
public class IntroPagerAdapter extends PagerAdapter {
	private final List<View> pageViews;

	public IntroPagerAdapter(List<View> pageViews) {
		this.pageViews = pageViews;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pageViews.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view must leave the container here, since a view that still has a parent cannot be
		// added again when the page comes back.
		container.removeView((View) object);
	}
}
