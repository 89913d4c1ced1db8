/*
 * Backs a pager where position n maps to contentIds[n], and LoginSwitchFragment builds that page
 * from the layout id. The array is kept by reference, so its length fixes the page count.
 */
package com.zallenor.asuswebstorage.view.common;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Supplies one quick-start page per layout id, in the given order.
 */
public class QuickStartFragmentAdapter extends FragmentPagerAdapter {
	private final int[] contentIds;

	public QuickStartFragmentAdapter(FragmentManager fm, int[] contentIds) {
		super(fm);
		this.contentIds = contentIds;
	}

	@Override
	public Fragment getItem(int position) {
		return LoginSwitchFragment.newInstance(contentIds[position]);
	}

	@Override
	public int getCount() {
		return contentIds.length;
	}
}
