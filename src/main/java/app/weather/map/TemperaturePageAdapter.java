/*
 * Fills three cells per hourly item: temperature and dew point formatted in the current units, and
 * relative humidity as a percent, each with its own color.
 */
package app.weather.map;

import java.util.List;

import renrovia.noaaweather.data.HourlyForecastItem;
import weather.WeatherUnits;

/** Temperature, dew point and relative humidity of each hour. */
public class TemperaturePageAdapter extends ForecastPageAdapter {
    public TemperaturePageAdapter(List items) {
        super(items);
    }

    @Override
    protected String[] values(HourlyForecastItem item) {
        // A reading equal to Double.MIN_VALUE yields an empty cell instead of a formatted
        // temperature.
        return new String[]{item.getTemperature() == Double.MIN_VALUE ? "" : WeatherUnits.formatTemperature(item.getTemperature(), units),
                item.getDewPoint() == Double.MIN_VALUE ? "" : WeatherUnits.formatTemperature(item.getDewPoint(), units),
                percent(item.getHumidity())};
    }

    @Override
    protected int[] colors(HourlyForecastItem item) {
        // Both temperatures share one 0 to 100 color range, so their colors compare directly;
        // humidity uses the shared percent coloring.
        return new int[]{scaled(item.getTemperature(), 0, 100), scaled(item.getDewPoint(), 0, 100), WeatherUnits.percentColor(item.getHumidity())};
    }
}
