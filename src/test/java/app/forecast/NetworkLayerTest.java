/*
 * Runs the forecast clients against the local WeatherServer, whose address is set as a system
 * property once before the tests. It covers the US path through ForecastClient, the non-US path
 * through ForecastFetcher, the hourly DWML parser, raw alert and discussion requests, sun times,
 * and the null or empty results on failure. Several tests also read the cache database after a
 * fetch to check that the results were stored.
 */
package app.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import renrovia.noaaweather.NoaaWeather;
import renrovia.noaaweather.data.ForecastRecord;
import renrovia.noaaweather.data.HourlyForecastItem;
import renrovia.noaaweather.data.TimeLayoutItem;
import standin.WeatherServer;
import support.Idle;

@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {
    private static final double LAT = 39.7392, LON = -104.9903;

    @BeforeClass
    public static void startServer() throws IOException {
        System.setProperty(NoaaWeather.SERVER_PROPERTY, WeatherServer.start());
    }

    private static ForecastClient client() {
        return new ForecastClient(NoaaWeather.getHttpClient(), NoaaWeather.getCacheDatabase());
    }

    @Test
    public void usForecastHasPeriodsHazardsAndObservationAndIsCached() throws IOException {
        // The first argument picks the unit setting; the two settings are compared further down.
        ForecastRecord record = client().fetchForecast(0, LAT, LON);
        assertEquals(13, record.weatherItems.size());
        assertTrue(record.weatherItems.get(0).getIconUrl().startsWith("https://"));
        assertTrue(record.weatherItems.get(1).getDate().after(record.weatherItems.get(0).getDate()));
        assertNotNull(record.weatherItems.get(0).getOffice());
        // Hazards with the headline "Hazardous Weather Outlook", in any case, must not appear in
        // the list.
        for (int i = 0; i < record.hazardItems.size(); i++) {
            assertFalse(record.hazardItems.get(i).getHeadline().equalsIgnoreCase("Hazardous Weather Outlook"));
        }
        // The test takes Double.MIN_VALUE, and Integer.MAX_VALUE further down, as the mark of a
        // field that was never filled.
        assertTrue(record.observationItem.getTemperature() != Double.MIN_VALUE);
        assertEquals(13, NoaaWeather.getCacheDatabase().listWeatherItems(LAT, LON).size());
        assertNotNull(NoaaWeather.getCacheDatabase().getObservation(LAT, LON));

        ForecastRecord metric = client().fetchForecast(1, LAT, LON);
        // Temperatures under the two unit settings agree to within 1.5, so the stored value does
        // not follow the setting.
        assertEquals(record.weatherItems.get(2).getTemperature(), metric.weatherItems.get(2).getTemperature(), 1.5);
        assertTrue(client().fetchLocation(LAT, LON).getName().startsWith("Area 39.74N"));
        assertNotNull(client().fetchObservation(LAT, LON));
    }

    @Test
    public void nonUsForecastComesFromTheOtherProvider() {
        ForecastFetcher fetcher = new ForecastFetcher(NoaaWeather.getHttpClient(), NoaaWeather.getCacheDatabase());
        // The place name is passed through and returns as the observation's location.
        ForecastRecord record = fetcher.fetchForecast(1, "Paris, France", 48.8566, 2.3522);
        assertEquals(8, record.weatherItems.size());
        // Each daily item's temperature must stand above its low.
        assertTrue(record.weatherItems.get(0).getTemperature() > record.weatherItems.get(0).getLowTemperature());
        assertEquals("Paris, France", record.observationItem.getLocation());
        assertEquals(48, record.hourlyItems.size());
        assertEquals(48, NoaaWeather.getCacheDatabase().listHourlyItems(48.8566, 2.3522).size());
        for (int i = 0; i < record.hazardItems.size(); i++) {
            assertTrue(record.hazardItems.get(i).getUrl().startsWith("https://"));
        }
        ForecastRecord imperial = fetcher.fetchForecast(0, "Paris, France", 48.8566, 2.3522);
        // As on the US path, the unit setting leaves temperatures within 1.5 of each other.
        assertEquals(imperial.weatherItems.get(1).getTemperature(), record.weatherItems.get(1).getTemperature(), 1.5);

        AtomicReference<ForecastRecord> loaded = new AtomicReference<>();
        fetcher.enqueueForecast(RuntimeEnvironment.getApplication(), 0, "Paris", 48.8566, 2.3522, new NetworkClients.ForecastCallbacks() {
            @Override
            public void onForecastLoaded(ForecastRecord r) {
                loaded.set(r);
            }

            @Override
            public void onForecastError(IOException e) {
            }
        });
        // enqueueForecast reports through a callback, so the test polls until a record arrives;
        // the error callback is empty, so an error leaves loaded unset.
        Idle.until(() -> loaded.get() != null);
        assertEquals(8, loaded.get().weatherItems.size());
    }

    @Test
    public void hourlyDwmlIsParsedAndCached() throws java.text.ParseException {
        List<HourlyForecastItem> items = new NoaaDwmlParser(NoaaWeather.getHttpClient(), NoaaWeather.getCacheDatabase())
                .fetchHourlyForecast(LAT, LON);
        assertEquals(72, items.size());
        HourlyForecastItem first = items.get(0);
        assertTrue(first.getTemperature() != Double.MIN_VALUE && first.getHumidity() != Integer.MAX_VALUE);
        assertTrue(first.getWindDirection() != Integer.MAX_VALUE && first.getCloudCover() != Integer.MAX_VALUE);
        // 72 entries, each 3 600 000 ms (one hour) after the one before.
        assertEquals(3600_000L, items.get(1).getTime() - first.getTime());
        assertEquals(LAT, first.getLatitude(), 0);
        assertEquals(72, NoaaWeather.getCacheDatabase().listHourlyItems(LAT, LON).size());
        // a time in UTC's "Z" form is read as UTC, whatever the device's zone
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // The finally block puts back the old default zone, so later tests are not run in Denver
        // time.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/Denver"));
        try {
            // 1718971200000 ms is 12:00 UTC; reading the time as Denver local time in June would
            // put it six hours later.
            assertEquals(1718971200000L, TimeLayoutItem.stringToDate("2024-06-21T12:00:00Z").getTime());
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void alertsAndDiscussionText() throws Exception {
        try (Response alerts = NoaaWeather.getHttpClient().newCall(new Request.Builder()
                .url("https://api.weather.gov/alerts/active?point=39.7392,-104.9903").build()).execute()) {
            // getJSONArray throws if there is no features array, so this checks only that the
            // reply is JSON holding one.
            new JSONObject(alerts.body().string()).getJSONArray("features");
        }
        try (Response page = NoaaWeather.getHttpClient().newCall(new Request.Builder()
                .url("https://forecast.weather.gov/product.php?site=NWS&issuedby=bou&product=AFD&format=TXT&version=1&glossary=0").build()).execute()) {
            String html = page.body().string();
            assertTrue(html.contains("<pre class=\"glossaryProduct\">\n") && html.contains("National Weather Service BOU"));
        }
    }

    @Test
    public void sunTimesOfAPlaceAndDay() {
        // 2024-06-21 in Denver: sunrise about 11:32 UTC, sunset about 02:31 UTC the next day
        Pair<Long, Long> times = NetworkClients.getSunTimes(NoaaWeather.getHttpClient(), LAT, LON, 1718971200000L);
        // Each time may be off by up to five minutes, 300 000 ms.
        assertEquals(1718969520000L, times.first, 5 * 60_000L);
        assertEquals(1719023460000L, times.second, 5 * 60_000L);
    }

    @Test
    public void errorPathsGiveNullOrEmptyResults() throws IOException {
        // outside the US NWS answers with an error page, which is no JSON
        ForecastRecord outside = client().fetchForecast(0, 48.8566, 2.3522);
        assertTrue(outside.weatherItems.isEmpty() && outside.hazardItems.isEmpty());
        assertNull(client().fetchObservation(48.8566, 2.3522));
        // fetchLocation still returns an object here, only with a null name.
        assertNull(client().fetchLocation(48.8566, 2.3522).getName());

        // Points a client at port 1 on the loopback address; each fetcher and getSunTimes gives
        // null when its request fails.
        OkHttpClient down = NoaaWeather.buildHttpClient("http://127.0.0.1:1");
        assertNull(new ForecastClient(down, NoaaWeather.getCacheDatabase()).fetchForecast(0, LAT, LON));
        assertNull(new ForecastFetcher(down, NoaaWeather.getCacheDatabase()).fetchForecast(0, "x", 1, 2));
        assertNull(new NoaaDwmlParser(down, NoaaWeather.getCacheDatabase()).fetchHourlyForecast(LAT, LON));
        assertNull(NetworkClients.getSunTimes(down, LAT, LON, 0));
    }
}
