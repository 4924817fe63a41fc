/*
 * Fills three cells per hourly item. Significant wave height and wind wave height go through the
 * inherited height formatter in the current units, followed by wind speed.
 */
package app.weather.map;

import java.util.List;

import renrovia.noaaweather.data.HourlyForecastItem;
import weather.WeatherUnits;

/** Significant wave height, wind wave height and wind speed of each hour. */
public class WavePageAdapter extends ForecastPageAdapter {
    public WavePageAdapter(List items) {
        super(items);
    }

    @Override
    protected String[] values(HourlyForecastItem item) {
        return new String[]{height(item.getSignificantWaveHeight(), units), height(item.getWindWaveHeight(), units),
                WeatherUnits.formatSpeed(item.getWindSpeed(), units)};
    }

    @Override
    protected int[] colors(HourlyForecastItem item) {
        // Both wave heights share a 0 to 15 color range, and wind speed uses 0 to 40, the same
        // range as on the wind page.
        return new int[]{scaled(item.getSignificantWaveHeight(), 0, 15), scaled(item.getWindWaveHeight(), 0, 15), scaled(item.getWindSpeed(), 0, 40)};
    }
}
