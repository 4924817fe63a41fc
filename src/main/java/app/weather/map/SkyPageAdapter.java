/*
 * Fills two cells per hourly item: cloud cover as a percent with the shared percent coloring, and
 * the condition text.
 */
package app.weather.map;

import java.util.List;

import renrovia.noaaweather.data.HourlyForecastItem;
import weather.WeatherUnits;

/** Cloud cover and conditions of each hour. */
public class SkyPageAdapter extends ForecastPageAdapter {
    public SkyPageAdapter(List items) {
        super(items);
    }

    @Override
    protected String[] values(HourlyForecastItem item) {
        // A missing condition shows as an empty cell; otherwise surrounding whitespace is trimmed.
        return new String[]{percent(item.getCloudCover()), item.getCondition() == null ? "" : item.getCondition().trim()};
    }

    @Override
    protected int[] colors(HourlyForecastItem item) {
        // The condition cell gets color 0.
        return new int[]{WeatherUnits.percentColor(item.getCloudCover()), 0};
    }
}
