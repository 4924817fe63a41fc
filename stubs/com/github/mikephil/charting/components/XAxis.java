// Stand-in for MPAndroidChart (not served here): the line chart the tide screen uses.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    boolean avoidFirstLastClipping;

    public void setAvoidFirstLastClipping(boolean enabled) {
        avoidFirstLastClipping = enabled;
    }
}
