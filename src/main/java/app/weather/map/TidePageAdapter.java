/*
 * Fills three cells per hourly item from the secondary swell's height, direction and period. It
 * uses the same swell helper and 0 to 15 height coloring as the primary swell page.
 */
package app.weather.map;

import java.util.List;

import renrovia.noaaweather.data.HourlyForecastItem;

/** Height, direction and period of the secondary swell of each hour. */
public class TidePageAdapter extends ForecastPageAdapter {
    public TidePageAdapter(List items) {
        super(items);
    }

    @Override
    protected String[] values(HourlyForecastItem item) {
        return swell(item.getSwell2Height(), item.getSwell2Direction(), item.getSwell2Period());
    }

    @Override
    protected int[] colors(HourlyForecastItem item) {
        // Only the height cell gets a color; direction and period get 0.
        return new int[]{scaled(item.getSwell2Height(), 0, 15), 0, 0};
    }
}
