package android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Zoomable image of the preview gallery (AWSGallery). The image is drawn through one matrix:
 * getScale() is the factor from bitmap pixels to screen pixels, getScaleRate() the factor at which
 * the whole image fits the screen (AWSGallery.screenWidth/screenHeight). The loader tells the view
 * the bitmap size with setImageWidth/setImageHeight; the gallery zooms, pans and snaps it back.
 */
public class PinchImageView extends ImageView {

	private final Matrix mSuppMatrix = new Matrix();
	private final float[] mMatrixValues = new float[9];
	private final Handler mHandler = new Handler();

	/** Largest scale zoomTo accepts; a double tap zooms to it. */
	public float mMaxZoom = 2.0f;
	/** Smallest scale zoomTo accepts: the fit scale. */
	protected float mMinZoom = 1.0f;

	private int imageWidth;
	private int imageHeight;
	private float scaleRate = 1.0f;

	public PinchImageView(Context context) {
		super(context);
		init();
	}

	public PinchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
		arithScaleRate();
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
		arithScaleRate();
	}

	/**
	 * The fit scale: the smaller of screen width / image width and screen height / image height.
	 * The zoom range is from it to twice it (at least 2).
	 */
	private void arithScaleRate() {
		if (imageWidth <= 0 || imageHeight <= 0 || AWSGallery.screenWidth <= 0
				|| AWSGallery.screenHeight <= 0)
			return;
		float scaleWidth = AWSGallery.screenWidth / (float) imageWidth;
		float scaleHeight = AWSGallery.screenHeight / (float) imageHeight;
		scaleRate = Math.min(scaleWidth, scaleHeight);
		mMinZoom = scaleRate;
		mMaxZoom = Math.max(2.0f, scaleRate * 2);
	}

	public float getScaleRate() {
		return scaleRate;
	}

	/**
	 * A new bitmap is shown at the fit scale, centred.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if (bm != null && imageWidth > 0 && imageHeight > 0) {
			mSuppMatrix.reset();
			mSuppMatrix.postScale(scaleRate, scaleRate);
			setImageMatrix(mSuppMatrix);
			layoutToCenter();
		}
	}

	public float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		return mMatrixValues[Matrix.MSCALE_X];
	}

	/**
	 * Scales around (centerX, centerY) to scale, kept within [mMinZoom, mMaxZoom], then centres
	 * the image on each axis where it is smaller than the view.
	 */
	public void zoomTo(float scale, float centerX, float centerY) {
		if (scale > mMaxZoom)
			scale = mMaxZoom;
		else if (scale < mMinZoom)
			scale = mMinZoom;
		float oldScale = getScale();
		if (oldScale == 0)
			return;
		float deltaScale = scale / oldScale;
		mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		setImageMatrix(mSuppMatrix);
		center(true, true);
	}

	/**
	 * The same zoom, animated over durationMs.
	 */
	public void zoomTo(final float scale, final float centerX, final float centerY,
			final float durationMs) {
		final float incrementPerMs = (scale - getScale()) / durationMs;
		final float oldScale = getScale();
		final long startTime = System.currentTimeMillis();
		mHandler.post(new Runnable() {
			public void run() {
				long now = System.currentTimeMillis();
				float currentMs = Math.min(durationMs, now - startTime);
				zoomTo(oldScale + (incrementPerMs * currentMs), centerX, centerY);
				if (currentMs < durationMs)
					mHandler.post(this);
			}
		});
	}

	public void postTranslate(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		setImageMatrix(mSuppMatrix);
	}

	/**
	 * Moves the image vertically by dy over durationMs.
	 */
	public void postTranslateDur(final float dy, final float durationMs) {
		final float incrementPerMs = dy / durationMs;
		final long startTime = System.currentTimeMillis();
		mHandler.post(new Runnable() {
			float moved = 0;

			public void run() {
				long now = System.currentTimeMillis();
				float currentMs = Math.min(durationMs, now - startTime);
				float target = incrementPerMs * currentMs;
				postTranslate(0, target - moved);
				moved = target;
				if (currentMs < durationMs)
					mHandler.post(this);
			}
		});
	}

	/**
	 * On each chosen axis: an image smaller than the screen is centred, a larger one is moved so
	 * no gap shows at its edges.
	 */
	public void center(boolean horizontal, boolean vertical) {
		if (getDrawable() == null)
			return;
		RectF rect = new RectF(0, 0, imageWidth, imageHeight);
		mSuppMatrix.mapRect(rect);
		float height = rect.height();
		float width = rect.width();
		float deltaX = 0, deltaY = 0;
		if (vertical) {
			int screenHeight = AWSGallery.screenHeight;
			if (height < screenHeight)
				deltaY = (screenHeight - height) / 2 - rect.top;
			else if (rect.top > 0)
				deltaY = -rect.top;
			else if (rect.bottom < screenHeight)
				deltaY = screenHeight - rect.bottom;
		}
		if (horizontal) {
			int screenWidth = AWSGallery.screenWidth;
			if (width < screenWidth)
				deltaX = (screenWidth - width) / 2 - rect.left;
			else if (rect.left > 0)
				deltaX = -rect.left;
			else if (rect.right < screenWidth)
				deltaX = screenWidth - rect.right;
		}
		postTranslate(deltaX, deltaY);
	}

	/**
	 * Centres the image on the screen at its current scale.
	 */
	public void layoutToCenter() {
		RectF rect = new RectF(0, 0, imageWidth, imageHeight);
		mSuppMatrix.mapRect(rect);
		float deltaX = (AWSGallery.screenWidth - rect.width()) / 2 - rect.left;
		float deltaY = (AWSGallery.screenHeight - rect.height()) / 2 - rect.top;
		postTranslate(deltaX, deltaY);
	}
}
