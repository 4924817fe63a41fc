/*
 * Turns each hourly forecast item into two cells for a forecast page. The first is the chance of
 * precipitation as a percent, and the second is the amount in the current units.
 */
package app.weather.map;

import java.util.List;

import renrovia.noaaweather.data.HourlyForecastItem;
import weather.WeatherUnits;

/** Chance and amount of precipitation of each hour. */
public class PrecipitationPageAdapter extends ForecastPageAdapter {
    public PrecipitationPageAdapter(List items) {
        super(items);
    }

    @Override
    protected String[] values(HourlyForecastItem item) {
        return new String[]{percent(item.getPop()), WeatherUnits.formatPrecipitation(item.getPrecipitation(), units)};
    }

    @Override
    protected int[] colors(HourlyForecastItem item) {
        // The amount's color is scaled over a range from 0 to 0.5, applied to the raw unformatted
        // value.
        return new int[]{WeatherUnits.percentColor(item.getPop()), scaled(item.getPrecipitation(), 0, 0.5)};
    }
}
