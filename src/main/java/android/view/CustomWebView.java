/*
 * A WebView page inside the preview gallery that turns a horizontal swipe made while its content
 * already sits at the left or right scroll edge into a previous or next request to the AWSGallery
 * two parents up. It also forwards a release of at most 1 px movement to that gallery as a single
 * tap. On a size change, or when zooming in from a scale of exactly 100, it refreshes the hosting
 * FilePreviewActivity's pagerAdapter. Every event still reaches WebView's own handling.
 */
package android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.zallenor.asuswebstorage.view.present.FilePreviewActivity;

public class CustomWebView extends WebView {

	private boolean overScrollLeft = false;
	private boolean overScrollRight = false;
	private boolean isScrolling = false;
	private float oldX, oldY;

	public CustomWebView(Context context) {
		super(context);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int scrollBarWidth = this.getVerticalScrollbarWidth();
		int extent = this.computeHorizontalScrollExtent();
		int range = this.computeHorizontalScrollRange();

		// Only single-finger events are examined, so pinch zooming never triggers a page change.
		if (event.getPointerCount() == 1) {
			// Left edge of the horizontal scrollbar
			int scrollBarLeftPos = this.computeHorizontalScrollOffset();
			// Right edge of the horizontal scrollbar
			int scrollBarRightPos = scrollBarLeftPos + extent;

			// Whether the content is scrolled to either end
			if (scrollBarLeftPos == 0)
				overScrollLeft = true;
			else
				overScrollLeft = false;

			// When the content fits the view, the offset is 0 and extent is at least range, so
			// both edge flags are true.
			if (scrollBarRightPos >= range)
				overScrollRight = true;
			else
				overScrollRight = false;

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Decided at press time: a press made away from both edges counts as ordinary
				// scrolling, and that gesture cannot change the page even if it reaches an edge.
				if (overScrollLeft == false && overScrollRight == false)
					isScrolling = true;
				else
					isScrolling = false;
				oldX = event.getX();
				oldY = event.getY();
				break;
			case MotionEvent.ACTION_UP:

				if (!isScrolling) // horizontal swipe at an edge switches the preview
					if (Math.abs(event.getX() - oldX) > Math.abs(event.getY()
							- oldY)) {
						// The horizontal movement must beat the vertical and exceed 30 px toward
						// the open edge; e.g. down at x 200 and up at x 250 at the left edge gives
						// 50 and requests the previous preview.
						if (event.getX() - oldX > 30 && overScrollLeft)
							scrollLeftEnd();
						else if ((oldX - event.getX()) > 30 && overScrollRight)
							scrollRightEnd();
					}

				// Assumes the WebView sits two levels below the gallery.
				if (getParent().getParent() instanceof AWSGallery) {
					if (Math.abs(event.getX() - oldX) <= 1
							&& Math.abs(event.getY() - oldY) <= 1) {
						((AWSGallery) getParent().getParent())
								.onSingleTapUp(event);
					}
				}
				break;
			}
		}

		return super.onTouchEvent(event);
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
		// Refreshes only when built-in zoom controls are enabled and the host is
		// FilePreviewActivity.
		if (getSettings().getBuiltInZoomControls()
				&& getContext() instanceof FilePreviewActivity) {
			((FilePreviewActivity) getContext()).pagerAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean zoomIn() {
		if (getScale() == 100.0f
				&& getContext() instanceof FilePreviewActivity) {
			((FilePreviewActivity) getContext()).pagerAdapter.notifyDataSetChanged();
		}
		return super.zoomIn();
	}

	/**
	 * Both edge handlers do nothing unless the grandparent is an AWSGallery.
	 */
	protected void scrollLeftEnd() {
		if (getParent().getParent() instanceof AWSGallery) {
			((AWSGallery) getParent().getParent()).prePreview();
		}
	}

	protected void scrollRightEnd() {
		if (getParent().getParent() instanceof AWSGallery) {
			((AWSGallery) getParent().getParent()).nextPreview();
		}
	}

}
