/*
 * A TextView that shortens its own text to fit its laid-out width. ellipsize registers a one-shot
 * global layout listener. Once layout has given the view a width, the listener replaces the text
 * with a truncated copy and makes the view visible.
 */
package android.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class EllipsizeTextView extends TextView {
	public EllipsizeTextView(Context context) {
		super(context);
	}

	public EllipsizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EllipsizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void ellipsize(final Ellipsize position) {
		ViewTreeObserver vto = getViewTreeObserver();

		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener is removed first so the truncation runs once; otherwise each later
				// layout pass, including the one after setText, would call it again.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int width = getWidth();

				CharSequence ellipsized = null;
				switch (position) {
				case START:
					ellipsized = TextUtils.ellipsize(getText(), getPaint(), width, TextUtils.TruncateAt.START);
					break;
				case MIDDLE:
					ellipsized = TextUtils.ellipsize(getText(), getPaint(), width, TextUtils.TruncateAt.MIDDLE);
					break;
				case MARQUEE:
					ellipsized = TextUtils.ellipsize(getText(), getPaint(), width, TextUtils.TruncateAt.MARQUEE);
					break;
				case END:
					// Only END truncates to 5 pixels less than the view's width, so a 200-pixel
					// view fits the text into 195.
					ellipsized = TextUtils.ellipsize(getText(), getPaint(), width - 5, TextUtils.TruncateAt.END);
					break;
				}
				setText(ellipsized);
				setVisibility(View.VISIBLE);
			}
		});
	}

	public enum Ellipsize {
		START, MIDDLE, MARQUEE, END
	}

}
