// Stand-in for the chart library's XAxis: the chart library isn't served here; this stand-in keeps the settings it is given and draws nothing.
package com.github.mikephil.charting.components;

public class XAxis {
    public enum XAxisPosition {
        BOTTOM
    }

    private int labelsToSkip;
    private XAxisPosition position = XAxisPosition.BOTTOM;
    private boolean enabled = true;

    public void setLabelsToSkip(int count) {
        this.labelsToSkip = Math.max(0, count);
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
