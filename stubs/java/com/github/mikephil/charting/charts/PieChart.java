/* Stand-in for the MPAndroidChart pie chart classes that the app calls, which no registry here serves. */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * Draws one slice per entry, in proportion to its value, over maxAngle degrees from the
 * rotation angle; a tap on a slice (or highlightValue) highlights it and tells the listener.
 */
public class PieChart extends View {
    /**
     * The description is kept but never drawn in this stub, unlike the library, which draws its
     * text in a corner of the chart.
     */
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PieData data;
    private OnChartValueSelectedListener listener;
    private CharSequence centerText = "";
    private Typeface centerTextTypeface;
    private boolean drawCenterText = true, drawHole = true, usePercentValues, highlightPerTap = true;
    private int holeColor = Color.WHITE, entryLabelColor = Color.WHITE;
    private float holeRadius = 50f, maxAngle = 360f, rotationAngle = 270f, entryLabelTextSize = 13f;
    private float centerTextOffsetX, centerTextOffsetY, phaseY = 1f;
    private float[] extraOffsets = new float[4];
    private Highlight highlighted;

    public PieChart(Context context) { super(context); }
    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public Description getDescription() { return description; }
    public void setData(PieData data) { this.data = data; invalidate(); }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { listener = l; }
    public void setCenterText(CharSequence text) { centerText = text == null ? "" : text; }
    public void setCenterTextTypeface(Typeface typeface) { centerTextTypeface = typeface; }
    public void setDrawCenterText(boolean enabled) { drawCenterText = enabled; }
    public void setDrawHoleEnabled(boolean enabled) { drawHole = enabled; }
    public void setHoleColor(int color) { holeColor = color; }
    public void setHoleRadius(float percent) { holeRadius = percent; }
    /**
     * The transparent circle setters ignore their arguments, so no translucent ring is drawn
     * around the hole, unlike the library.
     */
    public void setTransparentCircleColor(int color) {}
    public void setTransparentCircleAlpha(int alpha) {}
    public void setTransparentCircleRadius(float percent) {}
    /**
     * Ignored here: this stub never turns the chart on a drag, while the library rotates it by
     * dragging when this is enabled; taps here only highlight.
     */
    public void setRotationEnabled(boolean enabled) {}
    public void setHighlightPerTapEnabled(boolean enabled) { highlightPerTap = enabled; }
    public void setMaxAngle(float angle) { maxAngle = angle; }
    public void setRotationAngle(float angle) { rotationAngle = angle; }
    public void setCenterTextOffset(float x, float y) { centerTextOffsetX = x; centerTextOffsetY = y; }
    public void setEntryLabelColor(int color) { entryLabelColor = color; }
    public void setEntryLabelTextSize(float size) { entryLabelTextSize = size; }
    public void setUsePercentValues(boolean enabled) { usePercentValues = enabled; }
    public void setExtraOffsets(float left, float top, float right, float bottom) { extraOffsets = new float[]{left, top, right, bottom}; }

    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> { phaseY = easing.getInterpolation(a.getAnimatedFraction()); invalidate(); });
        animator.start();
    }

    /** Highlights the entry at index x and tells the listener, as a tap on its slice does. */
    public void highlightValue(float x, int dataSetIndex) {
        List<PieEntry> entries = entries();
        int index = (int) x;
        if (index < 0 || index >= entries.size()) {
            highlightValue(null);
            if (listener != null) listener.onNothingSelected();
            return;
        }
        highlighted = new Highlight(index, dataSetIndex);
        invalidate();
        if (listener != null) listener.onValueSelected(entries.get(index), highlighted);
    }

    /** Sets or clears the highlight without telling the listener. */
    public void highlightValue(Highlight highlight) {
        highlighted = highlight;
        invalidate();
    }

    private List<PieEntry> entries() {
        return data == null ? new java.util.ArrayList<PieEntry>() : data.getDataSet().getValues();
    }

    private float total() {
        float total = 0;
        for (PieEntry e : entries()) total += e.getY();
        return total;
    }

    private RectF circle() {
        float left = getPaddingLeft() + dp(extraOffsets[0]), right = getWidth() - getPaddingRight() - dp(extraOffsets[2]);
        float top = getPaddingTop() + Math.max(0, dp(extraOffsets[1])), bottom = getHeight() - getPaddingBottom() - dp(extraOffsets[3]);
        // A half chart uses the whole height for its radius.
        float radius = Math.min((right - left) / 2f, maxAngle <= 180f ? bottom - top : (bottom - top) / 2f);
        float cx = (left + right) / 2f, cy = maxAngle <= 180f ? top + radius : (top + bottom) / 2f;
        return new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    private float dp(float value) { return value * getResources().getDisplayMetrics().density; }

    @Override
    protected void onDraw(Canvas canvas) {
        float total = total();
        if (data == null || total <= 0) return;
        RectF oval = circle();
        List<PieEntry> entries = entries();
        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getY() / total * maxAngle * phaseY;
            RectF r = oval;
            if (highlighted != null && (int) highlighted.getX() == i) {
                r = new RectF(oval);
                r.inset(-dp(6), -dp(6));
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(data.getDataSet().getColor(i));
            canvas.drawArc(r, angle, sweep, true, paint);
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(holeColor);
            canvas.drawCircle(oval.centerX(), oval.centerY(), oval.width() / 2f * holeRadius / 100f, paint);
        }
        drawLabels(canvas, oval, entries, total);
        if (drawCenterText && centerText.length() > 0) {
            paint.setColor(Color.DKGRAY);
            paint.setTypeface(centerTextTypeface);
            paint.setTextSize(dp(16));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(centerText.toString(), oval.centerX() + dp(centerTextOffsetX), oval.centerY() + dp(centerTextOffsetY), paint);
        }
    }

    private void drawLabels(Canvas canvas, RectF oval, List<PieEntry> entries, float total) {
        float angle = rotationAngle;
        float radius = oval.width() / 2f;
        paint.setTextAlign(Paint.Align.CENTER);
        for (PieEntry e : entries) {
            float sweep = e.getY() / total * maxAngle;
            double middle = Math.toRadians(angle + sweep / 2f);
            angle += sweep;
            // Slices narrower than 8 degrees get no label or value in this stub; the library draws
            // them for every slice.
            if (sweep < 8f) continue;
            float value = usePercentValues ? e.getY() / total * 100f : e.getY();
            float lx = oval.centerX() + (float) Math.cos(middle) * radius * 0.8f;
            float ly = oval.centerY() + (float) Math.sin(middle) * radius * 0.8f;
            paint.setTypeface(data.getValueTypeface());
            if (e.getLabel() != null && !e.getLabel().isEmpty()) {
                paint.setColor(entryLabelColor);
                paint.setTextSize(dp(entryLabelTextSize * 0.8f));
                canvas.drawText(e.getLabel(), lx, ly, paint);
            }
            if (data.getValueFormatter() != null) {
                float vx = oval.centerX() + (float) Math.cos(middle) * radius * 1.1f;
                float vy = oval.centerY() + (float) Math.sin(middle) * radius * 1.1f;
                paint.setColor(data.getValueTextColor());
                paint.setTextSize(dp(data.getValueTextSize()));
                canvas.drawText(data.getValueFormatter().getPieLabel(value, e), vx, vy, paint);
            }
        }
    }

    /** The index of the slice under the point, or -1. */
    private int indexAt(float x, float y) {
        RectF oval = circle();
        float dx = x - oval.centerX(), dy = y - oval.centerY();
        if (Math.hypot(dx, dy) > oval.width() / 2f) return -1;
        float touch = (float) Math.toDegrees(Math.atan2(dy, dx));
        float relative = ((touch - rotationAngle) % 360f + 360f) % 360f;
        float total = total(), angle = 0;
        List<PieEntry> entries = entries();
        for (int i = 0; i < entries.size(); i++) {
            angle += entries.get(i).getY() / total * maxAngle;
            if (relative < angle) return i;
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!highlightPerTap || data == null) return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int index = indexAt(event.getX(), event.getY());
            if (index >= 0) {
                highlightValue(index, 0);
            } else {
                highlightValue(null);
                if (listener != null) listener.onNothingSelected();
            }
        }
        return true;
    }
}
