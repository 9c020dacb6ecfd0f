// Stand-in for the chart library's LineChart: the chart library isn't served here; this stand-in keeps the data and settings it is given and does not render.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;

public class LineChart extends FrameLayout {
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private LineData data;
    private int animateYMillis;
    private boolean scaleEnabled = true;
    private String description = "";

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Legend getLegend() {
        return legend;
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

    /**
     * Only stores the data; unlike the chart library, nothing is calculated or drawn.
     */
    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getData() {
        return data;
    }

    /**
     * Only records the duration; the chart library would animate the y values.
     */
    public void animateY(int durationMillis) {
        this.animateYMillis = durationMillis;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }
}
