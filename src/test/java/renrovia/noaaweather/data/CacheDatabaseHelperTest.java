/*
 * Checks the forecast cache's replace-and-list pairs for weather, hazards, observations, hourly
 * forecasts and tides. Weather, hazard, observation and hourly rows are keyed by latitude and
 * longitude, and tides by station id. Each replace call swaps out the rows for its key only, and
 * old rows are left out of the lists. The weather and hazard helpers build items at a given point
 * with a chosen creation time, so each check can place an item inside or outside the pruning
 * window.
 */
package renrovia.noaaweather.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import renrovia.noaaweather.NoaaWeather;

@RunWith(RobolectricTestRunner.class)
public class CacheDatabaseHelperTest {
    /**
     * One hour in milliseconds, the unit for every age offset below.
     */
    private static final long HOUR = 3600_000L;

    private static WeatherItem weather(String name, double lat, double lon, long created) {
        WeatherItem item = new WeatherItem(name);
        item.setLatitude(lat);
        item.setLongitude(lon);
        item.setCreationDate(new Date(created));
        return item;
    }

    /**
     * Every hazard sits at one fixed point and lasts one hour from its creation time.
     */
    private static HazardItem hazard(String headline, long created) {
        HazardItem item = new HazardItem();
        item.setHeadline(headline);
        item.setLatitude(40.5);
        item.setLongitude(-105.1);
        item.setCreationDate(new Date(created));
        item.setStartDate(new Date(created));
        item.setEndDate(new Date(created + HOUR));
        return item;
    }

    @Test
    public void cachesByPlaceOrStationAndPrunesOldRows() {
        CacheDatabaseHelper cache = NoaaWeather.getCacheDatabase();
        long now = System.currentTimeMillis();

        cache.replaceWeatherItems(Arrays.asList(weather("Today", 40.5, -105.1, now), weather("Tonight", 40.5, -105.1, now)));
        cache.replaceWeatherItems(Collections.singletonList(weather("Elsewhere", 41.0, -105.1, now)));
        // Replacing at 40.5 leaves one item there, down from two, while the item at 41.0 is
        // untouched.
        cache.replaceWeatherItems(Collections.singletonList(weather("Today", 40.5, -105.1, now)));
        assertEquals(1, cache.listWeatherItems(40.5, -105.1).size());
        assertEquals("Elsewhere", cache.listWeatherItems(41.0, -105.1).get(0).getName());
        // An item created eight days ago is stored but not listed.
        cache.replaceWeatherItems(Collections.singletonList(weather("Old", 42.0, -105.1, now - 8 * 24 * HOUR)));
        assertTrue(cache.listWeatherItems(42.0, -105.1).isEmpty());

        cache.replaceHazardItems(40.5, -105.1, Arrays.asList(hazard("Flood Watch", now), hazard("Wind Advisory", now)));
        // A null list leaves the two stored hazards in place.
        cache.replaceHazardItems(40.5, -105.1, null);
        assertEquals(2, cache.listHazardItems(40.5, -105.1).size());
        // A hazard created 48 hours ago, whose end was 47 hours ago, replaces both others and is
        // not listed, so the list is empty.
        cache.replaceHazardItems(40.5, -105.1, Collections.singletonList(hazard("Old", now - 2 * 24 * HOUR)));
        assertTrue(cache.listHazardItems(40.5, -105.1).isEmpty());

        ObservationItem observation = new ObservationItem("Denver");
        observation.setLatitude(40.5);
        observation.setLongitude(-105.1);
        observation.setTemperature(51);
        observation.setCreationDate(new Date(now));
        cache.replaceObservation(observation);
        // The observation is found at its exact coordinates; a point 0.1 degrees away returns
        // null.
        assertEquals(51, cache.getObservation(40.5, -105.1).getTemperature(), 0);
        assertNull(cache.getObservation(40.6, -105.1));

        HourlyForecastItem hour = new HourlyForecastItem();
        hour.setLatitude(40.5);
        hour.setLongitude(-105.1);
        hour.setTime(now + HOUR);
        hour.setTemperature(60.0);
        HourlyForecastItem stale = new HourlyForecastItem();
        stale.setLatitude(40.5);
        stale.setLongitude(-105.1);
        stale.setTime(now - 2 * 24 * HOUR);
        // Only the hour one hour ahead is listed; the one from two days ago is dropped.
        cache.replaceHourlyItems(40.5, -105.1, Arrays.asList(hour, stale));
        assertEquals(1, cache.listHourlyItems(40.5, -105.1).size());
        assertEquals(60.0, cache.listHourlyItems(40.5, -105.1).get(0).getTemperature(), 0);

        // The three-day-old low tide is dropped, leaving only the high tide for this station.
        cache.replaceTideData("9414290", Arrays.asList(new TideData("9414290", now, 5.5, TideData.Type.HI),
                new TideData("9414290", now - 3 * 24 * HOUR, 0.2, TideData.Type.LO)));
        // Storing a second station does not touch the first station's rows.
        cache.replaceTideData("8443970", Collections.singletonList(new TideData("8443970", now, 9.1, TideData.Type.HI)));
        assertEquals(1, cache.listTideData("9414290").size());
        assertEquals(TideData.Type.HI, cache.listTideData("9414290").get(0).getType());
        assertEquals(9.1, cache.listTideData("8443970").get(0).getHeightFeet(), 0);
    }
}
