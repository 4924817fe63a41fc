/*
 * Loads the hourly forecast for the activity's coordinates through ForecastFetcher, in the current
 * unit system. It then hands the record's hourly items to the shared forecast screen.
 */
package renrovia.noaaweather;

import android.app.Activity;

import app.forecast.ForecastFetcher;
import renrovia.noaaweather.data.ForecastRecord;

/**
 * The hourly forecast of a place outside the US, from the forecast of ForecastFetcher.
 */
public class ForecastIoHourlyForecastActivity extends ForecastActivity {

    public static void launch(Activity activity, double latitude, double longitude, long scrollToTime) {
        launch(activity, ForecastIoHourlyForecastActivity.class, latitude, longitude, scrollToTime);
    }

    @Override
    protected void loadForecast() {
        // The fetch runs on a new thread, so onForecastLoaded is called off the main thread.
        new Thread(() -> {
            ForecastRecord record = new ForecastFetcher(NoaaWeather.getHttpClient(), NoaaWeather.getCacheDatabase())
                    .fetchForecast(unitSystem, null, latitude, longitude);
            // When the fetch returns no record, null is passed on in place of the items.
            onForecastLoaded(record != null ? record.hourlyItems : null);
        }).start();
    }
}
