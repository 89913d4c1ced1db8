/*
 * Extends Gallery for file previews with pinch zoom, panning of an enlarged image, vertical
 * snap-back on release, double-tap zoom and horizontal fling paging. Every handler looks up
 * R.id.imgPreview in the selected child and acts on it only when it is a visible PinchImageView;
 * otherwise it falls back to Gallery behaviour or, on double tap, to an embedded WebView. View
 * dispatch calls the touch listener set in init before onTouchEvent, and that listener returns
 * false, so both see each event. Screen size lives in static fields that init fills and that every
 * instance shares.
 */
package android.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.Gallery;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;

import com.zallenor.asuswebstorage.view.present.FilePreviewActivity;

@Deprecated
public class AWSGallery extends Gallery {
	/**
	 * Each touch event reaches this detector first in onTouchEvent; it drives the double-tap and
	 * confirmed single-tap handling in MySimpleGesture.
	 */
	private GestureDetector gestureScanner;
	protected int FLINGTHRESHOLD = 0;
	/**
	 * Must be set before a confirmed single tap arrives, because onSingleTapConfirmed calls it
	 * without a null check.
	 */
	private PinchGalleryEventHandler evenHandler;

	public interface PinchGalleryEventHandler {
		boolean onSingleTapEvent(MotionEvent e);
	}

	/**
	 * Static, so the last instance to run init sets the size used by all of them.
	 */
	public static int screenWidth;
	public static int screenHeight;

	private PinchImageView imageView;

	public AWSGallery(Context context) {
		super(context);
		init();
	}

	public AWSGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AWSGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setEvenHandler(PinchGalleryEventHandler evenHandler) {
		this.evenHandler = evenHandler;
	}

	/**
	 * Casts the context to FilePreviewActivity, so any other context type throws here. It runs
	 * again on a configuration change to refresh the screen size and to replace the detector and
	 * the touch listener.
	 */
	private void init() {
		// Read the screen size
		WindowManager windowManager = ((FilePreviewActivity) getContext())
				.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		gestureScanner = new GestureDetector(new MySimpleGesture());
		setOnTouchListener(new OnTouchListener() {
			// Both values survive between events inside the listener; ACTION_DOWN resets baseValue
			// to 0, which marks the pinch as not yet measured.
			float baseValue;
			float originalScale;

			public boolean onTouch(View v, MotionEvent event) {
				View view = getSelectedView().findViewById(R.id.imgPreview);
				if (view instanceof PinchImageView
						&& view.getVisibility() == View.VISIBLE) {
					imageView = (PinchImageView) view;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						baseValue = 0;
						originalScale = imageView.getScale();
					}
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						// The second finger's down action is not ACTION_DOWN, so the first
						// two-finger MOVE stores the distance as the base. For example, a 100 px
						// base and a later 150 px spread give scale 1.5, and the image zooms to
						// 1.5 times its scale at touch-down.
						if (event.getPointerCount() == 2) {
							// Pinch zoom: scale by the change in finger distance
							float x = event.getX(0) - event.getX(1);
							float y = event.getY(0) - event.getY(1);
							float value = (float) Math.sqrt(x * x + y * y);
							if (baseValue == 0) {
								baseValue = value;
							} else {
								float scale = value / baseValue;
								// getX(1) + x simplifies to getX(0), and the y term likewise to
								// getY(0), so the zoom is centred on the first pointer.
								imageView.zoomTo(originalScale * scale, event
										.getX(1)
										+ x, event.getY(1) + y);
							}
						}
					}
				}
				return false;
			}

		});
	}

	public void setSelection(int position) {
		super.setSelection(position);
		final float scale = getResources().getDisplayMetrics().density;
		// Converts 20 dp to pixels with rounding; at density 1.5 this gives (int)(30 + 0.5) = 30.
		FLINGTHRESHOLD = (int) (20 * scale + 0.5f);
	}

	/**
	 * When the scaled image fits the screen in both dimensions, the gallery scrolls normally.
	 * Otherwise the drag pans the image instead, e.g. an 800 px wide image at scale 2 is 1600 px
	 * and exceeds a 1080 px screen. A drag with distanceX exactly 0 moves nothing.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		View view = getSelectedView().findViewById(R.id.imgPreview);
		if (view instanceof PinchImageView
				&& view.getVisibility() == View.VISIBLE) {
			imageView = (PinchImageView) view;
			float[] value = new float[9];
			Matrix matrix = imageView.getImageMatrix();
			matrix.getValues(value);
			float picWidth = imageView.getScale() * imageView.getImageWidth();
			float picHeight = imageView.getScale() * imageView.getImageHeight();
			boolean boo = (int) picWidth <= screenWidth
					&& (int) picHeight <= screenHeight;
			if (boo) {
				super.onScroll(e1, e2, distanceX, distanceY);
			} else {
				float left = value[Matrix.MTRANS_X];
				float right = left + picWidth;
				Rect visibleRect = new Rect();
				imageView.getGlobalVisibleRect(visibleRect);
				if (distanceX > 0) {
					imageView.postTranslate(-distanceX, -distanceY);
				} else if (distanceX < 0) {
					imageView.postTranslate(-distanceX, -distanceY);
				}
			}
		} else
			super.onScroll(e1, e2, distanceX, distanceY);
		return false;
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}

	/**
	 * The second test implies the first: horizontal travel must exceed twice the vertical. With dx
	 * 100, dy 40 gives 80 < 100 and passes, while dy 60 gives 120 and fails.
	 */
	private boolean isFling(MotionEvent e1, MotionEvent e2) {
		return Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY())
				&& Math.abs(e2.getY() - e1.getY()) * 2 < Math.abs(e2.getX()
						- e1.getX());
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Returning true consumes the fling, so Gallery's own fling scroll does not run; a finger
		// moving right goes to the previous preview.
		if (Math.abs(velocityX) > Math.abs(velocityY) && isFling(e1, e2)) {

			getSelectedView().findViewById(R.id.imgPreview);

			if (isScrollingLeft(e1, e2)) {
				prePreview();
			} else {
				nextPreview();
			}

			return true;
		}
		return false;
	}

	/**
	 * Empty here; flings and the edge swipes in CustomWebView change the preview only through
	 * these two methods.
	 */
	public void nextPreview() {
	}

	public void prePreview() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureScanner.onTouchEvent(event);
		try {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				View view = getSelectedView().findViewById(R.id.imgPreview);
				if (view instanceof PinchImageView
						&& view.getVisibility() == View.VISIBLE) {
					imageView = (PinchImageView) view;
					float picWidth = imageView.getScale()
							* imageView.getImageWidth();
					float picHeight = imageView.getScale()
							* imageView.getImageHeight();
					// Snap-back applies only when the image exceeds the screen in some dimension.
					// With a 1920 px screen and a 2000 px image, top 50 shifts the image up by 50
					// to align its top edge, and top -300 (bottom at 1700) shifts it down by 220
					// to align its bottom edge.
					if ((int) picWidth > screenWidth
							|| (int) picHeight > screenHeight) {
						float[] value = new float[9];
						Matrix matrix = imageView.getImageMatrix();
						matrix.getValues(value);
						float top = value[Matrix.MTRANS_Y];
						float down = top + picHeight;
						// Snap the image back vertically after dragging
						if ((top >= 0 && down <= screenHeight)
								|| picHeight <= screenHeight) {
							imageView.center(false, true);
						} else if (top > 0 && down >= screenHeight
								&& picHeight > screenHeight)
							imageView.postTranslateDur(-top, 200);
						else if (top <= 0 && down < screenHeight
								&& picHeight > screenHeight)
							imageView.postTranslateDur(screenHeight - down, 200);
						break;
					}
				}

			}
		} catch (Exception e) {
			// Any Exception or other Throwable from the release handling still ends in Gallery's
			// own handling, so the touch stream continues.
			return super.onTouchEvent(event);
		} catch (Throwable t) {
			return super.onTouchEvent(event);
		}
		return super.onTouchEvent(event);

	}

	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {

		public boolean onDoubleTap(MotionEvent e) {
			View view = getSelectedView().findViewById(R.id.imgPreview);
			if (view instanceof PinchImageView
					&& view.getVisibility() == View.VISIBLE) {
				imageView = (PinchImageView) view;
				// Toggles zoom: above the fit rate it returns to getScaleRate and recentres;
				// otherwise it zooms to mMaxZoom about the screen centre, passing 200 as the
				// duration argument.
				if (imageView.getScale() > imageView.getScaleRate()) {
					imageView.zoomTo(imageView.getScaleRate(), screenWidth / 2,
							screenHeight / 2, 200);
					imageView.layoutToCenter();
				} else {
					imageView.zoomTo(imageView.mMaxZoom, screenWidth / 2,
							screenHeight / 2, 200);
				}
			} else {
				// Without a visible image, a visible webPlay WebView has its current URL opened in
				// NoTitleWebView with no transition animation, and the embedded view stops loading
				// first.
				if (getSelectedView().findViewById(R.id.webPlay) != null
						&& getSelectedView().findViewById(R.id.webPlay)
								.getVisibility() == View.VISIBLE) {
					Uri uri = Uri.parse(((WebView) getSelectedView()
							.findViewById(R.id.webPlay)).getUrl());
					Intent intent = new Intent(getContext(),
							NoTitleWebView.class);
					intent.setData(uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					((WebView) getSelectedView().findViewById(R.id.webPlay))
							.stopLoading();

					getContext().startActivity(intent);
				}
			}
			return true;
		}

		public boolean onSingleTapConfirmed(MotionEvent e) {
			return evenHandler.onSingleTapEvent(e);
		}

	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rereads the screen size through init before resetting the image to fit and centring it,
		// so the new orientation's size is used.
		init();
		View view = getSelectedView().findViewById(R.id.imgPreview);
		if (view instanceof PinchImageView
				&& view.getVisibility() == View.VISIBLE) {
			imageView = (PinchImageView) view;
			imageView.zoomTo(imageView.getScaleRate(),
					screenWidth / 2, screenHeight / 2, 200);
			imageView.layoutToCenter();
		}

	}
}
