package app.weather.map;

import java.util.List;

import renrovia.noaaweather.data.HourlyForecastItem;
import weather.WeatherUnits;

/** Height, direction and period of the secondary swell of each hour. */
public class TidePageAdapter extends ForecastPageAdapter {
    public TidePageAdapter(List items) {
        super(items);
    }

    @Override
    protected String[] values(HourlyForecastItem item) {
        return new String[]{height(item.getSwell2Height(), units),
                item.getSwell2Direction() == Integer.MAX_VALUE ? "" : WeatherUnits.compassDirection(item.getSwell2Direction()),
                item.getSwell2Period() == Integer.MAX_VALUE ? "" : item.getSwell2Period() + " s"};
    }

    @Override
    protected int[] colors(HourlyForecastItem item) {
        return new int[]{scaled(item.getSwell2Height(), 0, 15), 0, 0};
    }
}
