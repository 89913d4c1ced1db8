// Stand-in for Android-ViewPagerIndicator (com.viewpagerindicator:library, published only as an
// apklib): an indicator that follows a ViewPager's page.
package com.viewpagerindicator;

import androidx.viewpager.widget.ViewPager;

/**
 * Unlike the library's interface, this one declares no setViewPager(view, initialPosition)
 * overload.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /** Follows view: the indicator shows its page and count. */
    void setViewPager(ViewPager view);

    /** Shows item and moves the pager to it. */
    void setCurrentItem(int item);

    /** listener gets the pager's page changes through the indicator. */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();
}
