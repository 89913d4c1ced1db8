package android.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image of the preview pager that fits the view, zooms with two fingers (1x to 3x of the fit),
 * pans while zoomed, and reports a single tap to its OnSingleTabListener (the preview screen shows
 * or hides its bars on it).
 */
public class TouchImageView extends ImageView {

	public interface OnSingleTabListener {
		void onSingleTab();
	}

	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 3f;

	private final Matrix matrix = new Matrix();
	private final float[] values = new float[9];
	private final PointF last = new PointF();
	private float saveScale = 1f;
	private boolean dragging;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private OnSingleTabListener singleTabListener;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void setOnSingleTabListener(OnSingleTabListener listener) {
		this.singleTabListener = listener;
	}

	private void init(Context context) {
		setClickable(true);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float factor = detector.getScaleFactor();
						float origScale = saveScale;
						saveScale *= factor;
						if (saveScale > MAX_SCALE) {
							saveScale = MAX_SCALE;
							factor = MAX_SCALE / origScale;
						} else if (saveScale < MIN_SCALE) {
							saveScale = MIN_SCALE;
							factor = MIN_SCALE / origScale;
						}
						matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						fixTranslation();
						setImageMatrix(matrix);
						return true;
					}
				});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (singleTabListener != null)
					singleTabListener.onSingleTab();
				return true;
			}
		});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	/**
	 * Shows the whole image centred in the view, unzoomed.
	 */
	private void fitImage() {
		Drawable d = getDrawable();
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
				|| viewWidth == 0 || viewHeight == 0)
			return;
		setScaleType(ScaleType.MATRIX);
		float scale = Math.min((float) viewWidth / d.getIntrinsicWidth(),
				(float) viewHeight / d.getIntrinsicHeight());
		matrix.reset();
		matrix.postScale(scale, scale);
		matrix.postTranslate((viewWidth - scale * d.getIntrinsicWidth()) / 2,
				(viewHeight - scale * d.getIntrinsicHeight()) / 2);
		saveScale = 1f;
		setImageMatrix(matrix);
	}

	/**
	 * Keeps the image over the view: smaller than the view on an axis it is centred there,
	 * larger it may not leave a gap at its edges.
	 */
	private void fixTranslation() {
		Drawable d = getDrawable();
		if (d == null)
			return;
		matrix.getValues(values);
		float scale = values[Matrix.MSCALE_X];
		float transX = values[Matrix.MTRANS_X];
		float transY = values[Matrix.MTRANS_Y];
		float fixX = fixTrans(transX, getWidth(), d.getIntrinsicWidth() * scale);
		float fixY = fixTrans(transY, getHeight(), d.getIntrinsicHeight() * scale);
		if (fixX != 0 || fixY != 0)
			matrix.postTranslate(fixX, fixY);
	}

	private static float fixTrans(float trans, float viewSize, float contentSize) {
		if (contentSize <= viewSize)
			return (viewSize - contentSize) / 2 - trans;
		if (trans > 0)
			return -trans;
		if (trans < viewSize - contentSize)
			return viewSize - contentSize - trans;
		return 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			dragging = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging && !scaleDetector.isInProgress() && saveScale > MIN_SCALE) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				fixTranslation();
				setImageMatrix(matrix);
			}
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_POINTER_UP:
			dragging = false;
			break;
		}
		// While zoomed the view keeps the gesture; unzoomed the pager may take swipes.
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(saveScale > MIN_SCALE);
		return true;
	}
}
