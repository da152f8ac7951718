// Stands in for MPAndroidChart 2.x (com.github.mikephil.charting), which no registry here serves.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Draws only the x labels, each set's label at the top centre, points with joining lines and the
 * highlight marker, and highlights on a tap; the library's LineChart also draws axes, grid lines
 * and a legend and lets the user drag and pinch-zoom, none of which this stub does.
 */
public class LineChart extends View {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float pad;
    private LineData data;
    private MarkerView markerView;
    private Highlight highlight;
    private float min, max;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        pad = 32 * density;
        linePaint.setColor(Color.rgb(33, 150, 243));
        linePaint.setStrokeWidth(2 * density);
        textPaint.setTextSize(11 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public void setMarkerView(MarkerView markerView) {
        this.markerView = markerView;
    }

    public void highlightValue(int xIndex, int dataSetIndex) {
        highlight = new Highlight(xIndex, dataSetIndex);
        Entry e = highlighted();
        if (e == null) {
            highlight = null;
        } else if (markerView != null) {
            markerView.refreshContent(e, highlight);
            int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            markerView.measure(spec, spec);
            markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
        }
        invalidate();
    }

    /** A tap highlights the entry whose x position is nearest to it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Entry nearest = null;
            int nearestSet = 0;
            for (int i = 0; i < data.getDataSets().size(); i++) {
                for (Entry e : data.getDataSets().get(i).getEntries()) {
                    if (nearest == null || Math.abs(x(e.getXIndex()) - event.getX()) < Math.abs(x(nearest.getXIndex()) - event.getX())) {
                        nearest = e;
                        nearestSet = i;
                    }
                }
            }
            if (nearest != null) {
                highlightValue(nearest.getXIndex(), nearestSet);
            }
        }
        return true;
    }

    private Entry highlighted() {
        if (data == null || highlight == null || highlight.getDataSetIndex() < 0 || highlight.getDataSetIndex() >= data.getDataSets().size()) {
            return null;
        }
        for (Entry e : data.getDataSets().get(highlight.getDataSetIndex()).getEntries()) {
            if (e.getXIndex() == highlight.getXIndex()) {
                return e;
            }
        }
        return null;
    }

    private float x(int xIndex) {
        return pad + xIndex * (getWidth() - 2 * pad) / Math.max(data.getXVals().size() - 1, 1);
    }

    private float y(float val) {
        return getHeight() - pad - (val - min) * (getHeight() - 2 * pad) / Math.max(max - min, 1f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without data this stub draws nothing, where the library draws a no-data message in the
        // view.
        if (data == null) {
            return;
        }
        min = Float.MAX_VALUE;
        max = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        for (int i = 0; i < data.getXVals().size(); i++) {
            canvas.drawText(data.getXVals().get(i), x(i), getHeight() - pad / 3, textPaint);
        }
        for (LineDataSet set : data.getDataSets()) {
            canvas.drawText(set.getLabel(), getWidth() / 2f, pad / 2, textPaint);
            Entry prev = null;
            for (Entry e : set.getEntries()) {
                canvas.drawCircle(x(e.getXIndex()), y(e.getVal()), linePaint.getStrokeWidth() * 2, linePaint);
                if (prev != null) {
                    canvas.drawLine(x(prev.getXIndex()), y(prev.getVal()), x(e.getXIndex()), y(e.getVal()), linePaint);
                }
                prev = e;
            }
        }
        Entry e = highlighted();
        if (e != null && markerView != null) {
            float px = x(e.getXIndex());
            float py = y(e.getVal());
            canvas.save();
            canvas.translate(px + markerView.getXOffset(px), py + markerView.getYOffset(py));
            markerView.draw(canvas);
            canvas.restore();
        }
    }
}
