/*
 * Draws a rectangular outline in one colour and stroke width around the area it is drawn into;
 * ActionActivity uses it as the background of the rich page's box. Alpha and colour filters are
 * ignored.
 */
package com.cytedor.go2reach;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

final class BorderDrawable extends Drawable
{
	private int color;
	private int borderWidth;

	BorderDrawable(ActionActivity aa, int color, int width)
	{
		super();
		this.color = color;
		this.borderWidth = width;
	}

	@Override
	public void draw(Canvas canvas)
	{
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		Rect rect = canvas.getClipBounds();
		// The stroke is centred on the rectangle's edge, so half its width is inset: a 6 px border
		// is offset by 3.
		int offset = borderWidth/2;
		Rect outerRect = new Rect(offset, offset, rect.right-offset, rect.bottom-offset);
		canvas.drawRect(outerRect, paint);
	}

	@Override
	public void setAlpha(int alpha)
	{
	}

	@Override
	public void setColorFilter(ColorFilter cf)
	{
	}

	@Override
	public int getOpacity()
	{
		return 0;
	}      
}
