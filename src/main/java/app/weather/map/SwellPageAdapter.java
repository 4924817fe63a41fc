package app.weather.map;

import java.util.List;

import renrovia.noaaweather.data.HourlyForecastItem;
import weather.WeatherUnits;

/** Height, direction and period of the primary swell of each hour. */
public class SwellPageAdapter extends ForecastPageAdapter {
    public SwellPageAdapter(List items) {
        super(items);
    }

    @Override
    protected String[] values(HourlyForecastItem item) {
        return new String[]{height(item.getSwellHeight(), units),
                item.getSwellDirection() == Integer.MAX_VALUE ? "" : WeatherUnits.compassDirection(item.getSwellDirection()),
                item.getSwellPeriod() == Integer.MAX_VALUE ? "" : item.getSwellPeriod() + " s"};
    }

    @Override
    protected int[] colors(HourlyForecastItem item) {
        return new int[]{scaled(item.getSwellHeight(), 0, 15), 0, 0};
    }
}
