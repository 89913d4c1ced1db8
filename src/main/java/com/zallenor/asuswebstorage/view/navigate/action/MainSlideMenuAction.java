/*
 * Shows a slide menu when the user drags the list upward, and hides it on a quick fling. On
 * touch-down, onTouch starts a thread that counts 33 ms ticks until the first onScroll sets
 * lastEvent, which freezes timeCount as the rough delay before scrolling began. Scroll direction
 * comes from comparing firstVisibleItem with mLastFirstVisibleItem, which is recorded when
 * scrolling goes idle.
 */
package com.zallenor.asuswebstorage.view.navigate.action;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ListView;

public class MainSlideMenuAction implements AbsListView.OnScrollListener, View.OnTouchListener {
	ListView listView;
	View slideMenu;
	int slideMenuHeight;
	int mLastFirstVisibleItem;
	int timeCount;
	boolean lastEvent;
	boolean isTouchScroll;
	boolean isShow;

	public MainSlideMenuAction(View slideMenu) {
		this.slideMenu = slideMenu;
		// Measuring with UNSPECIFIED gives a height before the view has been laid out.
		this.slideMenu.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		slideMenuHeight = this.slideMenu.getMeasuredHeight();
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastEvent = true;
		// The count needs four ticks, about 132 ms; a first scroll arriving after 140 ms passes.
		if (timeCount > 3) {
			if (isTouchScroll) {
				
			    // scroll up
				if (firstVisibleItem - mLastFirstVisibleItem < 0) {
					if(!isShow){
						isShow = true;
						Log.e("xxx", "bar show");
						slideMenu.clearAnimation();
						// The menu slides 100 px down into place over 500 ms; the isShow check
						// stops the animation restarting.
						TranslateAnimation ta = new TranslateAnimation(0, 0, -100, 0);
						ta.setDuration(500);
						slideMenu.setVisibility(View.VISIBLE);
						slideMenu.setAnimation(ta);
						ta.startNow();
						
					}

				}
			}

		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		ListView lw = listView;
		view.getFirstVisiblePosition();

		if (scrollState == SCROLL_STATE_FLING) {
			Log.e("xxx", "fling");
			// A fling only hides the menu if scrolling started within three ticks; a count of
			// exactly 3 neither shows nor hides.
			if (timeCount < 3) {
				if(isShow){
					isShow = false;
					Log.e("xxx", "bar not show");
					slideMenu.clearAnimation();
					TranslateAnimation ta = new TranslateAnimation(0, 0, 0,-100);
					ta.setDuration(500);
					slideMenu.setVisibility(View.GONE);
					slideMenu.setAnimation(ta);
					ta.startNow();
				}

			}
		} else if (scrollState == SCROLL_STATE_IDLE) {
			// setListView must have been called first, or lw is null here.
			if (view.getId() == lw.getId()) {
				int currentFirstVisibleItem = lw.getFirstVisiblePosition();
				mLastFirstVisibleItem = currentFirstVisibleItem;
			}
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			isTouchScroll = true;
			lastEvent = false;
			timeCount = 0;

			// The counter stops only when onScroll runs, so a touch that never scrolls keeps it
			// counting until a later scroll.
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					while (!lastEvent) {
						try {
							Thread.sleep(33);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						timeCount++;
					}
				}
			});

			t.start();

		}

		// Returning false leaves the touch for the list, so it still scrolls.
		return false;
	}

}
