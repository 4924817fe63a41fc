/*
 * Groups one place's hazard, hourly, observation and weather data; the fields start null.
 */
package renrovia.noaaweather.data;

import java.util.List;

public class ForecastRecord {
  public List<HazardItem> hazardItems;
  public List<HourlyForecastItem> hourlyItems;
  public ObservationItem observationItem;
  public List<WeatherItem> weatherItems;
}
