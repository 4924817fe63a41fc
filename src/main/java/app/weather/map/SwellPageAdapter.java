/*
 * Fills three cells per hourly item from the primary swell's height, direction and period,
 * formatted together by the inherited swell helper.
 */
package app.weather.map;

import java.util.List;

import renrovia.noaaweather.data.HourlyForecastItem;

/** Height, direction and period of the primary swell of each hour. */
public class SwellPageAdapter extends ForecastPageAdapter {
    public SwellPageAdapter(List items) {
        super(items);
    }

    @Override
    protected String[] values(HourlyForecastItem item) {
        return swell(item.getSwellHeight(), item.getSwellDirection(), item.getSwellPeriod());
    }

    @Override
    protected int[] colors(HourlyForecastItem item) {
        // Only the height cell is colored, scaled over 0 to 15; direction and period get 0.
        return new int[]{scaled(item.getSwellHeight(), 0, 15), 0, 0};
    }
}
