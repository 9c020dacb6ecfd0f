// Stand-in for the chart library's Legend: the chart library isn't served here; this stand-in keeps the settings it is given and draws nothing.
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendPosition {
        BELOW_CHART_RIGHT
    }

    private LegendPosition position = LegendPosition.BELOW_CHART_RIGHT;
    private boolean wordWrapEnabled;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public void setWordWrapEnabled(boolean enabled) {
        this.wordWrapEnabled = enabled;
    }
}
