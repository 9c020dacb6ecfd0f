// Stand-in for the chart library's LineData: the chart library isn't served here; this stand-in pairs the x labels with one data set.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    private final List<String> xVals;
    private final LineDataSet dataSet;
    private ValueFormatter valueFormatter;

    public LineData(List<String> xVals, LineDataSet dataSet) {
        this.xVals = xVals == null ? new ArrayList<String>() : xVals;
        this.dataSet = dataSet;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public LineDataSet getDataSet() {
        return dataSet;
    }
}
