// Stand-in for the chart library's YAxisValueFormatter: the chart library isn't served here; this stand-in keeps the callback shape.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

public interface YAxisValueFormatter {
    String getFormattedValue(float value, YAxis yAxis);
}
