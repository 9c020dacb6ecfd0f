// Stand-in for the chart library's ViewPortHandler: the chart library isn't served here; this stand-in only exists as a formatter parameter type.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
