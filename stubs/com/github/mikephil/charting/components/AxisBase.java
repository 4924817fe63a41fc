// Stand-in for MPAndroidChart (not served here): the line chart the tide screen uses.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    /**
     * Prints the plain float, such as 20.0, where MPAndroidChart's default axis formatter shows
     * whole values without decimals.
     */
    protected ValueFormatter valueFormatter = new ValueFormatter() {
    };
    protected float granularity = 1f;

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public float getGranularity() {
        return granularity;
    }
}
