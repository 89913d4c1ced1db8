package android.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

/**
 * One-line EditText whose text size shrinks so the whole text fits the width, down to a minimum;
 * it grows back to the size set in the layout when the text gets shorter.
 */
public class AutoResizeEditText extends EditText {

	private static final float MIN_TEXT_SIZE_SP = 10f;

	private float maxTextSize;
	private float minTextSize;
	private final Paint testPaint = new Paint();

	public AutoResizeEditText(Context context) {
		super(context);
		init();
	}

	public AutoResizeEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AutoResizeEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		maxTextSize = getTextSize();
		minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
				getResources().getDisplayMetrics());
		if (minTextSize > maxTextSize)
			minTextSize = maxTextSize;
	}

	/**
	 * Sets the largest size within [min, max] at which text fits width (in pixels).
	 */
	private void refitText(String text, int width) {
		int available = width - getPaddingLeft() - getPaddingRight();
		if (available <= 0)
			return;
		testPaint.set(getPaint());
		float size = maxTextSize;
		testPaint.setTextSize(size);
		while (size > minTextSize && testPaint.measureText(text) > available) {
			size -= 1f;
			testPaint.setTextSize(size);
		}
		if (size < minTextSize)
			size = minTextSize;
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		refitText(text.toString(), getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw)
			refitText(getText().toString(), w);
	}
}
