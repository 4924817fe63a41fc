/*
 * Popup that the chart library shows over a highlighted point of a tide chart, giving that point's
 * time in UTC and its height with the label for the current unit system.
 */
package app.tide;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.Date;

import renrovia.noaaweather.NoaaWeather;
import renrovia.noaaweather.R;
import renrovia.noaaweather.data.TimeLayoutItem;
import weather.WeatherUnits;

public final class TideInfoWindow extends MarkerView {
    /**
     * Field initializers run after the super constructor has inflated the layout, so both lookups
     * find their views.
     */
    private final TextView timeText = findViewById(R.id.tideInfoWindowTime);
    private final TextView heightText = findViewById(R.id.tideInfoWindowHeight);

    public TideInfoWindow(Context context) {
        super(context, R.layout.info_window_tide);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    @Override
    public void refreshContent(Entry entry, Highlight highlight) {
        Intrinsics.checkNotNullParameter(entry, "e");
        Intrinsics.checkNotNullParameter(highlight, "highlight");
        // The entry's x value holds the time in seconds
        timeText.setText(TimeLayoutItem.dateToTimeString(new Date(((long) entry.getX()) * 1000), TimeLayoutItem.TIME_ZONE_UTC));
        // The height is shown to one decimal, so y = 2.34 prints "2.3" followed by the unit label.
        heightText.setText(String.format("%.1f %s", entry.getY(), WeatherUnits.altitudeUnits[NoaaWeather.getUnitSystem()]));
        // The base call comes after both texts are set so the popup is measured with its new
        // content.
        super.refreshContent(entry, highlight);
    }
}
