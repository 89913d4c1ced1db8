/*
 * Debounces item clicks: a click within 500 ms of the previous one is logged and dropped,
 * otherwise onSingleItemClick runs. onItemClick is final so subclasses cannot bypass the check,
 * and wrap adapts any existing listener.
 */
package com.brireria.webstorage.util;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

public abstract class OnSingleItemClickListener implements AdapterView.OnItemClickListener {
	
	private final static String TAG = OnSingleItemClickListener.class.getSimpleName();
	private final static long MIN_DELAY_MS = 500;
    private long mLastClickTime;

    @Override
    public final void onItemClick(final AdapterView<?> lv, final View v, final int position, final long id) {
    	// The timestamp updates even for ignored clicks, so clicks at 0, 300 and 600 ms let only
    	// the first through (300 and 600 are each 300 ms after the last).
    	long previousClickTime = mLastClickTime;
        mLastClickTime  = System.currentTimeMillis();
        // mLastClickTime starts at 0, so the very first click always passes.
        if(mLastClickTime - previousClickTime < MIN_DELAY_MS){
        	Log.d(TAG, "onClick Clicked too quickly: ignored");
        }else {
        	onSingleItemClick(lv, v, position, id);
        }
    }

    public abstract void onSingleItemClick(AdapterView<?> lv, View v, int position, long id);

    /**
     * Each call builds a separate instance with its own timer.
     */
    public static AdapterView.OnItemClickListener wrap(final AdapterView.OnItemClickListener onItemClickListener){
        return new OnSingleItemClickListener() {
            @Override
            public void onSingleItemClick(final AdapterView<?> lv, final View v, final int position, final long id) {
                onItemClickListener.onItemClick(lv, v, position, id);
            }
        };
    }
}
