/*
 * Fills three cells per hourly item: sustained wind speed and gust speed in the current units,
 * then the wind's compass direction.
 */
package app.weather.map;

import java.util.List;

import renrovia.noaaweather.data.HourlyForecastItem;
import weather.WeatherUnits;

/** Wind speed, gusts and direction of each hour. */
public class WindPageAdapter extends ForecastPageAdapter {
    public WindPageAdapter(List items) {
        super(items);
    }

    @Override
    protected String[] values(HourlyForecastItem item) {
        // A direction of Integer.MAX_VALUE yields an empty cell rather than a compass point.
        return new String[]{WeatherUnits.formatSpeed(item.getWindSpeed(), units), WeatherUnits.formatSpeed(item.getWindGustSpeed(), units),
                item.getWindDirection() == Integer.MAX_VALUE ? "" : WeatherUnits.compassDirection(item.getWindDirection())};
    }

    @Override
    protected int[] colors(HourlyForecastItem item) {
        // Speed and gusts share one 0 to 40 color range; the direction cell gets 0.
        return new int[]{scaled(item.getWindSpeed(), 0, 40), scaled(item.getWindGustSpeed(), 0, 40), 0};
    }
}
