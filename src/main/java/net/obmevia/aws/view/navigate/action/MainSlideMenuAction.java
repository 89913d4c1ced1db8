/*
 * Shows and hides a slide-in menu view as a list scrolls. A touch down starts a background counter
 * that ticks until the first scroll callback; a slow start (more than three ticks) combined with
 * scrolling back toward the top slides the menu in, while a fling that begins within three ticks
 * slides it out. The touch, scroll and counter thread share the counter and flags, and setListView
 * must be called before the list first goes idle.
 */
package net.obmevia.aws.view.navigate.action;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ListView;

public class MainSlideMenuAction implements AbsListView.OnScrollListener,View.OnTouchListener {

	int timeCount;
	boolean isTouchScroll;
	boolean isShow;
	boolean lastEvent;
	
	int mLastFirstVisibleItem;
	ListView listView;
	View slideMenu;
	int slideMenuHeight;

	public MainSlideMenuAction(View slideMenu) {
		this.slideMenu = slideMenu;
		// Measuring with unspecified specs gives the view's natural height before it has been laid
		// out.
		this.slideMenu.measure(0, 0);
		slideMenuHeight=slideMenu.getMeasuredHeight();
	}
	
	public void setListView(ListView listView){
		this.listView=listView;
	}

    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
		lastEvent=true;
		
		// Example: the first scroll arrives four ticks (about 132 ms) after touch down, so
		// timeCount is 4; first visible item 8 against 10 recorded at the last idle gives -2, so
		// the menu slides in if hidden.
		if (timeCount > 3 &&
				isTouchScroll &&
					((firstVisibleItem  - mLastFirstVisibleItem) < 0)
						&& !isShow) {
			isShow = true;
			Log.e("xxx","bar show");
            slideMenu.clearAnimation();
            // Slides the menu from 100 pixels above into place over 500 ms.
            TranslateAnimation ta = new TranslateAnimation(0, 0,-100, 0);
            ta.setDuration(500);
            slideMenu.setVisibility(View.VISIBLE);
            slideMenu.setAnimation(ta);
            ta.startNow();
		}
    }
	
	@Override
	public void onScrollStateChanged(AbsListView view,int scrollState) {
		int currentFirstVisibleItem = 0;
        ListView lw = listView;

		currentFirstVisibleItem = view.getFirstVisiblePosition() ;
		
		if(scrollState==SCROLL_STATE_FLING){
			Log.e("xxx","fling");

			// Hides only when the fling starts within fewer than three ticks (under about 99 ms)
			// of touch down.
			if(timeCount < 3 && isShow){
				isShow = false;
				Log.e("xxx","bar not show");
				
	            slideMenu.clearAnimation();
	            TranslateAnimation ta = new TranslateAnimation(0, 0,0, -100);
	            ta.setDuration(500);
	            slideMenu.setVisibility(View.GONE);
	            slideMenu.setAnimation(ta);
	            ta.startNow();
			}
		}
		else if (scrollState == SCROLL_STATE_IDLE) {
			// The position is remembered only when the idle event comes from the list set through
			// setListView.
			if (view.getId() == lw.getId()) {
				currentFirstVisibleItem = lw.getFirstVisiblePosition();

				mLastFirstVisibleItem = currentFirstVisibleItem;
			}
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if( event.getAction()==MotionEvent.ACTION_DOWN ){
			isTouchScroll=true;
			lastEvent = false;
			timeCount=0;
			
			// counts 33 ms ticks until the next scroll event arrives
			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {
					
					while(!lastEvent){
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
		
		// Returning false leaves the touch to the list, so it still scrolls.
		return false;
	}

}
