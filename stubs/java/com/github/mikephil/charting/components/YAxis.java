// Stand-in for the chart library's YAxis: the chart library isn't served here; this stand-in keeps the settings it is given and draws nothing.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis {
    public enum AxisDependency {
        LEFT, RIGHT
    }

    private YAxisValueFormatter valueFormatter;
    private boolean enabled = true;

    public void setValueFormatter(YAxisValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
