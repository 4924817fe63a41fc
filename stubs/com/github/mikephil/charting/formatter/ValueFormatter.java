// Stand-in for MPAndroidChart (not served here): the line chart the tide screen uses.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
