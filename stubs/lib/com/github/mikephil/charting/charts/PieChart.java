// Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart, served only by JitPack): a
// plain pie chart view. It draws the slices of its data in their colours (starting at the rotation
// angle), the hole and the centre text; legend, animation, touch rotation and highlights are kept
// as settings only.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;

public class PieChart extends View {

    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private PieData data;
    private boolean usePercentValues;
    private String description = "";
    private float dragDecelerationFrictionCoef = 0.9f;
    private boolean drawHole = true;
    private boolean holeTransparent;
    private int transparentCircleColor = Color.WHITE;
    private float holeRadiusPercent = 50f;
    private float transparentCircleRadiusPercent = 55f;
    private boolean drawCenterText = true;
    private CharSequence centerText = "";
    private float centerTextSize = 12f;
    private int centerTextColor = Color.BLACK;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setDescription(String desc) {
        description = desc;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        dragDecelerationFrictionCoef = coef;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColorTransparent(boolean enable) {
        holeTransparent = enable;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadiusPercent = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
    }

    public void setCenterTextSize(float sizePx) {
        centerTextSize = sizePx;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    /** No animation in the stand-in: the chart is simply redrawn. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    /**
     * Unlike MPAndroidChart, the given highlights are neither kept nor drawn, so this only redraws
     * the chart.
     */
    public void highlightValues(Highlight[] highs) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0)
            return;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = size / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        // With the hole on, the slices are drawn as a ring, so the hole shows the view's background.
        float holeRadius = drawHole ? radius * holeRadiusPercent / 100f : 0f;
        if (data != null && data.getDataSet() != null) {
            PieDataSet set = data.getDataSet();
            float sum = set.getYValueSum();
            if (sum > 0) {
                float ringRadius = (radius + holeRadius) / 2f;
                RectF arcOval = drawHole
                        ? new RectF(cx - ringRadius, cy - ringRadius, cx + ringRadius, cy + ringRadius) : oval;
                paint.setStyle(drawHole ? Paint.Style.STROKE : Paint.Style.FILL);
                paint.setStrokeWidth(radius - holeRadius);
                float angle = rotationAngle;
                for (int i = 0; i < set.getYVals().size(); i++) {
                    Entry e = set.getYVals().get(i);
                    float sweep = e.getVal() / sum * 360f;
                    paint.setColor(set.getColor(i));
                    canvas.drawArc(arcOval, angle + set.getSliceSpace() / 2f,
                            Math.max(0f, sweep - set.getSliceSpace()), !drawHole, paint);
                    angle += sweep;
                }
            }
        }
        if (drawHole && !holeTransparent) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, holeRadius, paint);
        }

        if (drawCenterText && centerText.length() > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(centerTextColor);
            paint.setTextSize(centerTextSize);
            paint.setTextAlign(Paint.Align.CENTER);
            float textY = cy - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(centerText.toString(), cx, textY, paint);
        }
    }
}
