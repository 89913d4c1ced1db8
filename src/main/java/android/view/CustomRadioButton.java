/*
 * A radio button whose setImageResource stores a drawable id in imgRes and shows that drawable
 * above the text at its intrinsic size.
 */
package android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class CustomRadioButton extends RadioButton {

	int imgRes = -1;
	boolean isDraw = true;

	public CustomRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageResource(int res) {
		imgRes = res;
		this.setCompoundDrawablesWithIntrinsicBounds(0, imgRes, 0, 0);
	}
}
