package android.view.segmented;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.zallenor.asuswebstorage.R;

/**
 * A RadioGroup drawn as one row of joined segments: after inflation every child button gets the
 * segment background, which shows the checked one highlighted.
 */
public class SegmentedRadioGroup extends RadioGroup {

	public SegmentedRadioGroup(Context context) {
		super(context);
	}

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		changeButtonsImages();
	}

	/**
	 * Gives every child the segment background; subclasses may set their own per child.
	 */
	public void changeButtonsImages() {
		int count = super.getChildCount();
		for (int i = 0; i < count; i++) {
			super.getChildAt(i).setBackgroundResource(R.drawable.viewsb_segment_button);
		}
	}
}
