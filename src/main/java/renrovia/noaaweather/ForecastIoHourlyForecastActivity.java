package renrovia.noaaweather;

import android.app.Activity;
import android.content.Intent;

import app.forecast.ForecastFetcher;
import renrovia.noaaweather.data.ForecastRecord;

/**
 * The hourly forecast of a place outside the US, from the forecast of ForecastFetcher.
 */
public class ForecastIoHourlyForecastActivity extends ForecastActivity {

    public static void launch(Activity activity, double latitude, double longitude, long scrollToTime) {
        activity.startActivity(new Intent(activity, ForecastIoHourlyForecastActivity.class)
                .putExtra("latitude", latitude)
                .putExtra("longitude", longitude)
                .putExtra("scroll_to_time", scrollToTime));
    }

    @Override
    protected void loadForecast() {
        new Thread(() -> {
            ForecastRecord record = new ForecastFetcher(NoaaWeather.getHttpClient(), NoaaWeather.getCacheDatabase())
                    .fetchForecast(unitSystem, null, latitude, longitude);
            onForecastLoaded(record != null ? record.hourlyItems : null);
        }).start();
    }
}
