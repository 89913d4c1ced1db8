/*
 * Feeds the intro pager. Each position maps to a layout id in CONTENT, which
 * LoginSwitchFragment.newInstance turns into a page. initContent runs in the constructor, in
 * getCount and in getItem, so private-cloud mode switches the adapter to a two-page list.
 */
package com.zallenor.asuswebstorage.view.common;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;

public class LoginSwitchFragmentAdapter extends FragmentPagerAdapter {
	/**
	 * The order is reversed, so page 0 shows intro03 and the last page shows intro01.
	 */
	protected static int[] CONTENT = new int[] {
		Res.layout.intro03,Res.layout.intro02,Res.layout.intro01
	};
	
	private int mCount = CONTENT.length;
	/**
	 * Static, so it is shared by every adapter instance.
	 */
	protected static int position = 0;
	public LoginSwitchFragmentAdapter(FragmentManager fm) {
		super(fm);
		initContent();
	}

	@Override
	public Fragment getItem(int position) {
		initContent();
		LoginSwitchFragmentAdapter.position = position;
		// The static field is clamped to 0..mCount−1, but the layout is picked with the parameter
		// modulo CONTENT.length. For example, position 4 with 3 layouts gives CONTENT[1].
		if (LoginSwitchFragmentAdapter.position >= mCount) {
			LoginSwitchFragmentAdapter.position = mCount - 1;
		} else if (LoginSwitchFragmentAdapter.position < 0) {
			LoginSwitchFragmentAdapter.position = 0;
		}
		return LoginSwitchFragment.newInstance(CONTENT[position % CONTENT.length]);
	}

	public void setCount(int count) {
		// Only counts from 1 to 10 are accepted; anything else is ignored. In private-cloud mode
		// the next initContent call sets mCount back to CONTENT.length.
		if (count > 0 && count <= 10) {
			mCount = count;
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		initContent();
		return mCount;
	}
	private void initContent() {
		if(ASUSWebstorage.isPrivateCloud){
			CONTENT = new int[] {
					Res.layout.intro03,Res.layout.intro01
			};
			mCount = CONTENT.length;
		}
	}
}
