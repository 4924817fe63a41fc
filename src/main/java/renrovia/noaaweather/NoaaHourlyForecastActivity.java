package renrovia.noaaweather;

import android.app.Activity;

import app.forecast.NoaaDwmlParser;

/**
 * The hourly forecast of a US place, from the NWS hourly DWML document.
 */
public class NoaaHourlyForecastActivity extends ForecastActivity {

    public static void launch(Activity activity, double latitude, double longitude, long scrollToTime) {
        launch(activity, NoaaHourlyForecastActivity.class, latitude, longitude, scrollToTime);
    }

    @Override
    protected void loadForecast() {
        new Thread(() -> onForecastLoaded(new NoaaDwmlParser(NoaaWeather.getHttpClient(), NoaaWeather.getCacheDatabase())
                .fetchHourlyForecast(latitude, longitude))).start();
    }
}
