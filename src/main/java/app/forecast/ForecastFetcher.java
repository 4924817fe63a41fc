/*
 * Fetches a forecast for a coordinate from a remote JSON forecast API and turns it into a
 * ForecastRecord holding the current observation, daily items, alerts and hourly items, all in
 * imperial units. fetchForecast blocks, while enqueueForecast runs the call on OkHttp's threads.
 * Both build the same request and hand the response to readResponse. readResponse parses it and,
 * before returning, replaces the cached weather, observation, hazard and hourly data through the
 * shared CacheDatabaseHelper. Either path yields null on a network, HTTP or JSON failure, and
 * Double.MIN_VALUE marks a number the response lacked.
 */
package app.forecast;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renrovia.noaaweather.data.CacheDatabaseHelper;
import renrovia.noaaweather.data.ForecastRecord;
import renrovia.noaaweather.data.HazardItem;
import renrovia.noaaweather.data.HourlyForecastItem;
import renrovia.noaaweather.data.ObservationItem;
import renrovia.noaaweather.data.WeatherItem;
import weather.AppConfig;
import weather.Logger;
import weather.WeatherUnits;

/**
 * The forecast of places outside the US, from a Dark Sky format API (currently, hourly, daily and
 * alerts). Values are stored in imperial units, as the NWS path stores them, and cached like
 * ForecastClient caches its results.
 */
public final class ForecastFetcher {
    private static final String TAG = "ForecastFetcher";
    /**
     * The %s is filled with the icon name of a data block by iconUrl.
     */
    private static final String ICON_URL = "https://darksky.net/images/weather-icons/%s.png";

    private final OkHttpClient client;
    /**
     * Every successful parse writes through this helper, so a fetch both returns its data and
     * stores it in the cache.
     */
    private final CacheDatabaseHelper cacheHelper;

    public ForecastFetcher(OkHttpClient client, CacheDatabaseHelper cacheHelper) {
        this.client = client;
        this.cacheHelper = cacheHelper;
    }

    /**
     * A key is drawn at random from AppConfig.apiKeys for each request, so successive requests may
     * use different keys. The coordinates are written with five decimals in Locale.US, so the
     * separator is always a dot. A unitSystem of 1 asks for SI units and any other value asks for
     * US units.
     */
    private Request buildRequest(int unitSystem, double latitude, double longitude) {
        String key = AppConfig.apiKeys[new Random().nextInt(AppConfig.apiKeys.length)];
        String url = String.format(Locale.US, "https://api.darksky.net/forecast/%s/%.5f,%.5f?units=%s&exclude=minutely",
                key, latitude, longitude, unitSystem == 1 ? "si" : "us");
        Logger.debug(TAG, url);
        return new Request.Builder().url(url).build();
    }

    /**
     * Blocking; null when the request or its data fails.
     */
    public ForecastRecord fetchForecast(int unitSystem, String name, double latitude, double longitude) {
        // Try-with-resources closes the response whatever readResponse returns. readResponse
        // catches its own read and JSON errors, so this catch only sees failures of execute
        // itself.
        try (Response response = client.newCall(buildRequest(unitSystem, latitude, longitude)).execute()) {
            return readResponse(response, unitSystem == 1, name, latitude, longitude);
        } catch (IOException e) {
            Logger.errorWithThrowable(TAG, e);
            return null;
        }
    }

    /**
     * Asynchronous; the callbacks run on the main thread. The returned call can be cancelled.
     */
    public Call enqueueForecast(Context context, int unitSystem, String name, double latitude, double longitude,
                                NetworkClients.ForecastCallbacks callbacks) {
        // The handler is bound to the main looper, and both callbacks are posted through it.
        Handler main = new Handler(context.getMainLooper());
        Call call = client.newCall(buildRequest(unitSystem, latitude, longitude));
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure caused by cancelling the call is dropped, so a cancelled call reports
                // nothing.
                if (!call.isCanceled()) main.post(() -> callbacks.onForecastError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Parsing and cache writes run here on OkHttp's background thread. A failed
                // response gives a null record, which is still delivered through onForecastLoaded,
                // not onForecastError.
                ForecastRecord record = readResponse(response, unitSystem == 1, name, latitude, longitude);
                // This path has no try-with-resources, so the response has to be closed here after
                // it is read.
                response.close();
                // A call cancelled while it was being parsed has already written the cache, but
                // its callback is skipped.
                if (!call.isCanceled()) main.post(() -> callbacks.onForecastLoaded(record));
            }
        });
        return call;
    }

    private ForecastRecord readResponse(Response response, boolean si, String name, double latitude, double longitude) {
        try {
            // A non-2xx code or a missing body is logged and returns null without touching the
            // cache.
            if (!response.isSuccessful() || response.body() == null) {
                Logger.error(TAG, "Unexpected code " + response);
                return null;
            }
            ForecastRecord record = parse(new JSONObject(response.body().string()), si, name, latitude, longitude);
            // The cache is written only after the whole document has parsed, so a JSONException
            // thrown in parse leaves the cache as it was.
            cacheHelper.replaceWeatherItems(record.weatherItems);
            cacheHelper.replaceObservation(record.observationItem);
            cacheHelper.replaceHazardItems(latitude, longitude, record.hazardItems);
            cacheHelper.replaceHourlyItems(latitude, longitude, record.hourlyItems);
            return record;
        } catch (IOException | JSONException e) {
            Logger.errorWithThrowable(TAG, e);
            return null;
        }
    }

    /**
     * optDouble with a NaN default makes an absent or non-numeric value NaN. It is then returned
     * as Double.MIN_VALUE, the marker that ForecastPageAdapter.height turns into empty text.
     */
    private static double temperature(JSONObject data, String key, boolean si) {
        double value = data.optDouble(key, Double.NaN);
        if (Double.isNaN(value)) return Double.MIN_VALUE;
        return si ? WeatherUnits.celsiusToFahrenheit(value) : value;
    }

    /**
     * A missing key gives Double.MIN_VALUE, as in temperature. For SI, 2.23694 turns metres per
     * second into miles per hour: 10 m/s becomes 22.3694.
     */
    private static double speed(JSONObject data, String key, boolean si) {
        double value = data.optDouble(key, Double.NaN);
        if (Double.isNaN(value)) return Double.MIN_VALUE;
        // si speeds are meters per second
        return si ? value * 2.23694 : value;
    }

    /**
     * optString gives an empty string for a missing icon, which becomes null rather than a URL
     * with no icon name.
     */
    private static String iconUrl(JSONObject data) {
        String icon = data.optString("icon");
        return icon.isEmpty() ? null : String.format(Locale.US, ICON_URL, icon);
    }

    private static ForecastRecord parse(JSONObject json, boolean si, String name, double latitude, double longitude)
            throws JSONException {
        ForecastRecord record = new ForecastRecord();
        // The response's zone id, or GMT when it is absent, is stored on every item and used to
        // name the days. TimeZone.getTimeZone falls back to GMT for an id it does not know.
        String zone = json.optString("timezone", "GMT");
        TimeZone timeZone = TimeZone.getTimeZone(zone);
        // One timestamp serves as the creation date of every daily and alert item from this parse.
        // The observation uses the time given in currently instead.
        Date now = new Date();

        JSONObject currently = json.optJSONObject("currently");
        // Without a currently block, record.observationItem is never set.
        if (currently != null) {
            ObservationItem item = new ObservationItem();
            item.setLocation(name);
            item.setLatitude(latitude);
            item.setLongitude(longitude);
            item.setObservationLat(latitude);
            item.setObservationLon(longitude);
            item.setTimeZone(zone);
            // API times are epoch seconds, and times 1000 gives milliseconds: 1,700,000,000
            // becomes 1,700,000,000,000. getLong throws on a missing time, which fails the whole
            // parse.
            item.setCreationDate(new Date(currently.getLong("time") * 1000));
            item.setSummary(currently.optString("summary"));
            item.setIconUrl(iconUrl(currently));
            item.setTemperature(temperature(currently, "temperature", si));
            item.setDewPoint(temperature(currently, "dewPoint", si));
            // Humidity arrives as a fraction from 0 to 1: 0.734 times 100 is 73.4, which rounds to
            // 73. A missing humidity becomes 0, not a missing marker.
            item.setHumidity((int) Math.round(currently.optDouble("humidity", 0) * 100));
            item.setWind(speed(currently, "windSpeed", si));
            item.setWindGust(speed(currently, "windGust", si));
            item.setWindDirection(currently.optInt("windBearing"));
            // Pressure goes through hPaToInHg in both unit systems, and a missing pressure is
            // converted from 0.
            item.setPressure(WeatherUnits.hPaToInHg(currently.optDouble("pressure", 0)));
            double visibility = currently.optDouble("visibility", 0);
            // Visibility is converted from kilometres only for SI; US values are used as they are.
            item.setVisibility(si ? WeatherUnits.kmToMiles(visibility) : visibility);
            record.observationItem = item;
        }

        record.weatherItems = new ArrayList<>();
        JSONObject daily = json.optJSONObject("daily");
        // A missing daily block or data array leaves weatherItems empty but not null, because the
        // loop tests days for null.
        JSONArray days = daily != null ? daily.optJSONArray("data") : null;
        // Weekday names are formatted in the location's zone, so a day that starts at local
        // midnight is named by its local date rather than by its UTC date.
        SimpleDateFormat dayName = new SimpleDateFormat("EEEE", Locale.US);
        dayName.setTimeZone(timeZone);
        for (int i = 0; days != null && i < days.length(); i++) {
            JSONObject day = days.getJSONObject(i);
            WeatherItem item = new WeatherItem(dayName.format(new Date(day.getLong("time") * 1000)));
            item.setDate(new Date(day.getLong("time") * 1000));
            item.setTimeZone(zone);
            item.setCreationDate(now);
            item.setLocation(name);
            item.setLatitude(latitude);
            item.setLongitude(longitude);
            item.setTemperature(temperature(day, "temperatureHigh", si));
            item.setLowTemperature(temperature(day, "temperatureLow", si));
            item.setPrecipitationPercent((int) Math.round(day.optDouble("precipProbability", 0) * 100));
            item.setSummary(day.optString("summary"));
            // The day's summary fills both the summary and the forecast text.
            item.setForecast(day.optString("summary"));
            item.setIconUrl(iconUrl(day));
            // A missing sunrise or sunset time becomes 0 through optLong, which is epoch zero
            // after scaling.
            item.setSunriseTime(day.optLong("sunriseTime") * 1000);
            item.setSunsetTime(day.optLong("sunsetTime") * 1000);
            record.weatherItems.add(item);
        }

        record.hazardItems = new ArrayList<>();
        JSONArray alerts = json.optJSONArray("alerts");
        for (int i = 0; alerts != null && i < alerts.length(); i++) {
            JSONObject alert = alerts.getJSONObject(i);
            HazardItem item = new HazardItem();
            item.setHeadline(alert.optString("title"));
            item.setDescription(alert.optString("description"));
            item.setUrl(alert.optString("uri"));
            item.setLocation(name);
            item.setLatitude(latitude);
            item.setLongitude(longitude);
            item.setTimeZone(zone);
            item.setCreationDate(now);
            item.setStartDate(new Date(alert.optLong("time") * 1000));
            // An alert without expires ends one day, 86400 seconds, after its start. A time of
            // 1000 gives an end of 87400 seconds, or 87,400,000 ms.
            item.setEndDate(new Date(alert.optLong("expires", alert.optLong("time") + 86400) * 1000));
            record.hazardItems.add(item);
        }

        record.hourlyItems = new ArrayList<>();
        JSONObject hourly = json.optJSONObject("hourly");
        JSONArray hours = hourly != null ? hourly.optJSONArray("data") : null;
        for (int i = 0; hours != null && i < hours.length(); i++) {
            JSONObject hour = hours.getJSONObject(i);
            HourlyForecastItem item = new HourlyForecastItem();
            item.setTime(hour.getLong("time") * 1000);
            item.setTimeZone(zone);
            item.setLatitude(latitude);
            item.setLongitude(longitude);
            item.setCondition(hour.optString("summary"));
            item.setTemperature(temperature(hour, "temperature", si));
            item.setDewPoint(temperature(hour, "dewPoint", si));
            item.setHumidity((int) Math.round(hour.optDouble("humidity", 0) * 100));
            item.setPop((int) Math.round(hour.optDouble("precipProbability", 0) * 100));
            double precipitation = hour.optDouble("precipIntensity", 0);
            // si precipitation is millimeters per hour
            item.setPrecipitation(si ? precipitation / 25.4 : precipitation);
            // Cloud cover, like humidity and precipitation chance, is turned from a fraction into
            // a whole percent.
            item.setCloudCover((int) Math.round(hour.optDouble("cloudCover", 0) * 100));
            item.setWindSpeed(speed(hour, "windSpeed", si));
            item.setWindGustSpeed(speed(hour, "windGust", si));
            item.setWindDirection(hour.optInt("windBearing"));
            record.hourlyItems.add(item);
        }
        // All three lists in the record are non-null, but observationItem is null when the
        // response had no currently block.
        return record;
    }
}
