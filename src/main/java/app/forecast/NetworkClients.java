/*
 * Groups network helpers: the callback contract used by ForecastFetcher.enqueueForecast, an
 * AsyncTask that cancels OkHttp calls on its background thread, and a sunrise and sunset lookup
 * against a public JSON service. getSunTimes executes its request synchronously, so it must be
 * called off the main thread.
 */
package app.forecast;

import android.os.AsyncTask;
import android.util.Pair;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import renrovia.noaaweather.data.ForecastRecord;
import renrovia.noaaweather.data.TimeLayoutItem;
import weather.Logger;

/**
 * Small network helpers shared by the forecast screens and the widget.
 */
public final class NetworkClients {
    private static final String TAG = "NetworkClients";

    private NetworkClients() {
    }

    /**
     * For each call that is not cancelled, ForecastFetcher posts exactly one of these on the main
     * thread. onForecastLoaded receives null when the response could not be read or parsed.
     */
    public interface ForecastCallbacks {
        void onForecastLoaded(ForecastRecord record);

        void onForecastError(IOException e);
    }

    /**
     * Cancels the calls it is given, off the main thread; null entries are skipped.
     */
    public static class CancelCallTask extends AsyncTask<Call, Void, Void> {
        @Override
        protected Void doInBackground(Call... calls) {
            for (Call call : calls) {
                if (call != null) {
                    call.cancel();
                }
            }
            return null;
        }
    }

    /**
     * Sunrise and sunset, in epoch milliseconds, of the UTC day that holds timeMillis; null when
     * they can't be had.
     */
    public static Pair<Long, Long> getSunTimes(OkHttpClient client, double latitude, double longitude, long timeMillis) {
        // The date is formatted in UTC, so a timeMillis of 0 always asks for 1970-01-01, whatever
        // the device's zone.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(TimeLayoutItem.TIME_ZONE_UTC);
        // The coordinates use five decimals in Locale.US, which always gives a dot as the
        // separator.
        String url = String.format(Locale.US, "https://api.sunrise-sunset.org/json?lat=%.5f&lng=%.5f&date=%s&formatted=0",
                latitude, longitude, day.format(new Date(timeMillis)));
        Request request = new Request.Builder().url(url).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                Logger.error(TAG, "Unexpected code " + response);
                return null;
            }
            JSONObject json = new JSONObject(response.body().string());
            // A body whose status is not "OK" counts as a failure even when the HTTP response
            // succeeded.
            if (!"OK".equals(json.optString("status"))) {
                return null;
            }
            JSONObject results = json.getJSONObject("results");
            // Both strings go through TimeLayoutItem.stringToDate, and a ParseException from
            // either one yields null.
            return new Pair<>(TimeLayoutItem.stringToDate(results.getString("sunrise")).getTime(),
                    TimeLayoutItem.stringToDate(results.getString("sunset")).getTime());
        } catch (IOException | JSONException | ParseException e) {
            Logger.errorWithThrowable(TAG, e);
            return null;
        }
    }
}
