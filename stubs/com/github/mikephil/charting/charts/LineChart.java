// Stand-in for MPAndroidChart (not served here): the line chart the tide screen uses.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Draws each data set as a line across the view, with the axis labels from the formatters; a tap
 * highlights the nearest entry and shows the marker there.
 */
public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    /**
     * Never read by onDraw, so no right axis is drawn here, unlike MPAndroidChart, which shows it
     * by default.
     */
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Description description = new Description();
    private IMarker marker;
    private LineData data;
    private Entry highlighted;
    private float extraTopOffset;
    private int noDataTextColor = Color.BLACK;
    /**
     * Stored but never read: this stub has no pinch or double-tap zoom, unlike MPAndroidChart,
     * where scaling is on by default.
     */
    private boolean scaleXEnabled = true, scaleYEnabled = true;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public IMarker getMarker() {
        return marker;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    public float getExtraTopOffset() {
        return extraTopOffset;
    }

    public void setExtraTopOffset(float offset) {
        extraTopOffset = offset;
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    public Entry getHighlighted() {
        return highlighted;
    }

    private LineDataSet firstSet() {
        return data == null || data.getDataSets().isEmpty() || data.getDataSets().get(0).getEntries().isEmpty()
                ? null : data.getDataSets().get(0);
    }

    /** min x, max x, min y, max y of the first data set. */
    private float[] range(LineDataSet set) {
        float[] r = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
        for (Entry e : set.getEntries()) {
            r[0] = Math.min(r[0], e.getX());
            r[1] = Math.max(r[1], e.getX());
            r[2] = Math.min(r[2], e.getY());
            r[3] = Math.max(r[3], e.getY());
        }
        if (r[1] == r[0]) r[1] = r[0] + 1;
        if (r[3] == r[2]) r[3] = r[2] + 1;
        return r;
    }

    private float left() {
        return axisLeft.isEnabled() ? 120 : 10;
    }

    private float px(float x, float[] r) {
        return left() + (x - r[0]) / (r[1] - r[0]) * (getWidth() - left() - 10);
    }

    private float py(float y, float[] r) {
        float top = 10 + extraTopOffset, bottom = getHeight() - (xAxis.isEnabled() ? 50 : 10);
        return bottom - (y - r[2]) / (r[3] - r[2]) * (bottom - top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the first data set is drawn, as straight segments whatever its mode, with no
        // circles, values, legend or description, unlike MPAndroidChart, which draws every set and
        // these by default.
        LineDataSet set = firstSet();
        if (set == null) {
            paint.setColor(noDataTextColor);
            paint.setTextSize(36);
            canvas.drawText("No chart data available.", 20, getHeight() / 2f, paint);
            return;
        }
        float[] r = range(set);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(set.getColor());
        Path path = new Path();
        for (int i = 0; i < set.getEntries().size(); i++) {
            Entry e = set.getEntries().get(i);
            if (i == 0) path.moveTo(px(e.getX(), r), py(e.getY(), r));
            else path.lineTo(px(e.getX(), r), py(e.getY(), r));
        }
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(axisLeft.getTextSize() * getResources().getDisplayMetrics().scaledDensity);
        // Only the top and bottom values get labels, unlike MPAndroidChart, which spaces several
        // labels along the axis.
        if (axisLeft.isEnabled()) {
            paint.setColor(axisLeft.getTextColor());
            canvas.drawText(axisLeft.getValueFormatter().getFormattedValue(r[3]), 4, py(r[3], r) + 20, paint);
            canvas.drawText(axisLeft.getValueFormatter().getFormattedValue(r[2]), 4, py(r[2], r), paint);
        }
        if (xAxis.isEnabled()) {
            paint.setColor(xAxis.getTextColor());
            float step = Math.max(xAxis.getGranularity(), (r[1] - r[0]) / 4);
            for (float x = (float) Math.ceil(r[0] / step) * step; x <= r[1]; x += step) {
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(x), px(x, r) - 40, getHeight() - 10, paint);
            }
        }
        if (highlighted != null && marker != null) {
            marker.draw(canvas, px(highlighted.getX(), r), py(highlighted.getY(), r));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LineDataSet set = firstSet();
        if (set == null) return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float[] r = range(set);
            Entry nearest = null;
            for (Entry e : set.getEntries()) {
                if (nearest == null || Math.abs(px(e.getX(), r) - event.getX()) < Math.abs(px(nearest.getX(), r) - event.getX())) {
                    nearest = e;
                }
            }
            highlighted = nearest;
            if (marker != null) marker.refreshContent(nearest, new Highlight(nearest.getX(), nearest.getY(), 0));
            invalidate();
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
