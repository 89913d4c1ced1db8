/*
 * Renders a string into a BitmapDrawable. A throwaway TextView measures the text at the configured
 * size, and that width, with either the measured height or the set height, sizes the bitmap. The
 * text is then painted centred on the bitmap in white. The setters change what the next
 * getTextDrawable call uses.
 */
package android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

public class TextDrawableGeter {
	private Context context;
	private String text;
	private float textSize;
	private int drawableHeight;

	public TextDrawableGeter(Context context, String text) {
		this.context = context;
		this.text = text;
		// TextView.setTextSize reads 16 as scaled pixels.
		this.textSize = 16f;
		// -1 means the measured height is used.
		this.drawableHeight = -1;
	}

	public TextDrawableGeter(Context context, int textRes) {
		this.context = context;
		this.text = context.getString(textRes);
		this.textSize = 16f;
		this.drawableHeight = -1;
	}

	public BitmapDrawable getTextDrawable() {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextSize(textSize);

		// Both specs are UNSPECIFIED, so the TextView takes its natural size with no limit.
		tv.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int imgWidth = tv.getMeasuredWidth();
		// Height is taken from the measured height unless drawableHeight
		// is set.
		int imgHeight = tv.getMeasuredHeight();

		if (drawableHeight != -1)
			imgHeight = drawableHeight;

		// Bitmap.createBitmap rejects a width or height of zero or less, so a set height of 0
		// throws here.
		Bitmap canvasBitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
		Canvas imageCanvas = new Canvas(canvasBitmap);
		Paint imagePaint = new Paint();

		imagePaint.setTextAlign(Paint.Align.CENTER);
		// getTextSize returns the already-converted pixel size, so the paint matches what the
		// TextView measured.
		imagePaint.setTextSize(tv.getTextSize());
		imagePaint.setColor(Color.WHITE);
		// The text is drawn in white at the measured TextView's pixel text size; with
		// imgHeight 100, the baseline is at 60.
		imageCanvas.drawText(text, imgWidth / 2, ((imgHeight / 2) + 10), imagePaint);

		BitmapDrawable finalImage = new BitmapDrawable(canvasBitmap);

		return finalImage;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public int getDrawableHeight() {
		return drawableHeight;
	}

	public void setDrawableHeight(int drawableHeight) {
		this.drawableHeight = drawableHeight;
	}

}
