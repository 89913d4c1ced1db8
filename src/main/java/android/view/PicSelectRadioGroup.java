/*
 * A segmented radio group that can give each child its own background: setSelectBackGround stores
 * resource ids, and changeButtonsImages applies them by child index.
 */
package android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.segmented.SegmentedRadioGroup;

public class PicSelectRadioGroup extends SegmentedRadioGroup {

	protected int[] bgPics;

	public PicSelectRadioGroup(Context context) {
		super(context);
	}

	public PicSelectRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 設定每鈕的正確的背景底圖
	 * 
	 * @param pics
	 */
	public void setSelectBackGround(int[] pics) {
		bgPics = pics;
	}

	/**
	 * 每鈕的正確的底圖
	 */
	public void changeButtonsImages() {
		int count = super.getChildCount();
		// Nothing is applied unless there is exactly one id per child, so a null or wrong-length
		// array leaves every background unchanged.
		if (bgPics == null || bgPics.length != count)
			return;

		for (int i = 0; i < count; i++) {
			View v = super.getChildAt(i);
			v.setBackgroundResource(bgPics[i]);
		}

	}
}
