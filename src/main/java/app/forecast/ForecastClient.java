/*
 * Fetches a point's forecast page from the forecast.weather.gov MapClick JSON endpoint and turns
 * it into the app's location, forecast, hazard and observation records. Each public fetch method
 * builds the same URL shape, adds a random rand parameter through Companion.appendRandomParam,
 * logs the URL, and runs a blocking OkHttp call. fetchForecast parses the period arrays into
 * WeatherItems and the hazard arrays into HazardItems, reusing hazard start dates read from
 * CacheDatabaseHelper. It then parses the observation and writes all three back to the cache.
 * fetchObservation and fetchLocation run parseObservation and parseLocation on the same response
 * shape and do not touch the cache.
 */
package app.forecast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import kotlin.random.RandomKt;
import kotlin.text.StringsKt;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renrovia.noaaweather.data.BaseForecastLocation;
import renrovia.noaaweather.data.CacheDatabaseHelper;
import renrovia.noaaweather.data.ForecastRecord;
import renrovia.noaaweather.data.HazardItem;
import renrovia.noaaweather.data.ObservationItem;
import renrovia.noaaweather.data.TimeLayoutItem;
import renrovia.noaaweather.data.WeatherItem;

import weather.Logger;
import weather.WeatherUnits;

public final class ForecastClient {
    /**
     * Fully qualified class name, used as the tag for every Logger call in this class.
     */
    private static final String TAG = ForecastClient.class.getName();

    public static final Companion Companion = new Companion();

    /**
     * Runs every request made by this class.
     */
    private final OkHttpClient client;
    /**
     * fetchForecast reads cached hazards for the requested point from this helper and writes fresh
     * results back to it; no other method uses it.
     */
    private final CacheDatabaseHelper cacheHelper;

    public ForecastClient(OkHttpClient okHttpClient, CacheDatabaseHelper cacheDatabaseHelper) {
        this.client = okHttpClient;
        this.cacheHelper = cacheDatabaseHelper;
    }

    /**
     * Keeps the caller's coordinates rather than any from the response. A missing location object
     * gives a null name and location and a height of 0. An elevation that is not an integer
     * string, such as "1200.5", also gives 0.
     */
    private final BaseForecastLocation parseLocation(double oLat, double oLon, JSONObject json) {

        JSONObject location = json.optJSONObject("location");
        BaseForecastLocation loc = new BaseForecastLocation();
        loc.setLatitude(oLat);
        loc.setLongitude(oLon);
        loc.setName(location != null ? location.optString("areaDescription") : null);
        loc.setLocation(loc.getName());

        Integer elevation = location != null ? StringsKt.toIntOrNull(location.optString("elevation")) : null;
        loc.setHeight(elevation != null ? elevation.intValue() : 0);
        return loc;
    }

    /**
     * Returns null when there is no currentobservation object or startValidTime is empty. A
     * missing time object or startValidTime array throws JSONException to the caller instead.
     */
    private final ObservationItem parseObservation(double oLat, double oLon, JSONObject json) throws JSONException {
        JSONObject currentOb = json.optJSONObject("currentobservation");
        JSONObject time = json.getJSONObject("time");
        JSONArray validTime = time.getJSONArray("startValidTime");

        if (currentOb == null || validTime.length() <= 0) {
            return null;
        }

        ObservationItem item = new ObservationItem();
        // Adjust for time zones
        TimeZone tz;
        // The time zone comes from the first forecast period's timestamp, as parsed by
        // TimeLayoutItem. If that parse fails, the whole observation is dropped. An ID that
        // TimeZone does not recognise falls back to GMT.
        try {
            String firstTime = validTime.getString(0);
            TimeLayoutItem dateItem = new TimeLayoutItem();
            dateItem.setDate(firstTime);
            tz = TimeZone.getTimeZone(dateItem.getTimeZone());
        } catch (ParseException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }


        // Ob Location
        item.setObservationLat(currentOb.optDouble("latitude", oLat));
        item.setObservationLon(currentOb.optDouble("longitude", oLon));
        // The item's own coordinates are always the requested point; the station's position is
        // stored separately above.
        item.setLatitude(oLat);
        item.setLongitude(oLon);
        item.setLocation(currentOb.optString("name"));
        // A missing or non-numeric elevation leaves the altitude unset. The same pattern applies
        // to each numeric field below.
        Number elev = StringsKt.toDoubleOrNull(currentOb.optString("elev"));
        if (elev != null) item.setAltitude(elev.doubleValue());

        try {
            String sDateTime = currentOb.optString("Date");
            // The observation date has no year; the current year in the station's time zone is appended
            DateFormat dateFormat = new SimpleDateFormat("dd MMM hh:mm aa zzz yyyy", Locale.US);
            // Only the lowercase " pm " form is matched. It is removed, and the hour is then read
            // with the 24-hour HH field instead of hh together with the AM/PM marker.
            if (sDateTime.contains(" pm ")) {
                sDateTime = sDateTime.replace(" pm ", " ");
                dateFormat = new SimpleDateFormat("dd MMM HH:mm zzz yyyy", Locale.US);
            }

            Date now = new Date();
            // The year is taken in the station's zone, so near New Year it matches the station's
            // calendar rather than the device's.
            Calendar cal = Calendar.getInstance(tz);
            cal.setTime(now);
            int year = cal.get(Calendar.YEAR);
            sDateTime = sDateTime + " " + year;

            // figure out if it needs to be last year...
            Date obDate = dateFormat.parse(sDateTime);
            if (obDate == null) throw new ParseException("Date is null", 0);
            // A parsed date later than now means the year was wrong. For example, a late-December
            // observation read in early January parses as December of the new year, which is in
            // the future, so it is moved back one year.
            if (obDate.compareTo(now) > 0) {
                cal.setTime(obDate);
                cal.add(Calendar.YEAR, -1);
                obDate = cal.getTime();
            }

            item.setCreationDate(obDate);
        } catch (ParseException e) {
            // Any unparseable observation date is reported and replaced with the current time, so
            // the observation is still returned.
            FirebaseCrashlytics.getInstance().recordException(e);
            item.setCreationDate(new Date());
        }
        item.setTimeZone(tz.getID());
        Number temp = StringsKt.toDoubleOrNull(currentOb.optString("Temp"));
        if (temp != null) item.setTemperature(temp.doubleValue());

        temp = StringsKt.toDoubleOrNull(currentOb.optString("Dewp"));
        if (temp != null) item.setDewPoint(temp.doubleValue());

        // Humidity is parsed as an int, so a value such as "65.5" leaves it unset.
        Number rel_humidity = StringsKt.toIntOrNull(currentOb.optString("Relh"));
        if (rel_humidity != null) item.setHumidity(rel_humidity.intValue());
        item.setSummary(currentOb.optString("Weather"));

        //Vis.
        Number vis = StringsKt.toDoubleOrNull(currentOb.optString("Visibility"));
        if (vis != null) item.setVisibility(vis.doubleValue());
        String icon = currentOb.optString("Weatherimage");
        // Image names of four characters or fewer, including a missing field, leave the icon URL
        // unset.
        if (icon.length() > 4) {
            item.setIconUrl("https://forecast.weather.gov/newimages/medium/" + icon);
        }
        Number windDir = StringsKt.toIntOrNull(currentOb.optString("Windd"));
        if (windDir != null) item.setWindDirection(windDir.intValue());
        // The temp variable is reused for gust, wind speed and sea-level pressure.
        temp = StringsKt.toDoubleOrNull(currentOb.optString("Gust"));
        if (temp != null) item.setWindGust(temp.doubleValue());
        temp = StringsKt.toDoubleOrNull(currentOb.optString("Winds"));
        if (temp != null) item.setWind(temp.doubleValue());
        temp = StringsKt.toDoubleOrNull(currentOb.optString("SLP"));
        if (temp != null) item.setPressure(temp.doubleValue());

        return item;
    }

    /**
     * Always requests unit 0. An IOException from the call propagates to the caller. A non-success
     * status or malformed JSON yields null, as does a response without the observation fields.
     */
    public final ObservationItem fetchObservation(double latitude, double longitude) throws IOException {

        String url = String.format(Locale.US,
                "https://forecast.weather.gov/MapClick.php?lat=%.5f&lon=%.5f&FcstType=json&unit=%d",
                latitude, longitude, 0);
        // Appends a random rand value to the query string.
        url = Companion.appendRandomParam(url);
        Logger.debug(TAG, url);
        // Recorded as a Crashlytics log line so that later crash reports carry the URL.
        FirebaseCrashlytics.getInstance().log(url);

        Request request = new Request.Builder().url(url).build();
        Response response = client.newCall(request).execute();

        if (response.isSuccessful()) {
            String data = response.body().string();
            response.body().close();
            ObservationItem item = null;
            try {
                JSONObject json = new JSONObject(data);
                // This may still be null if parseObservation rejects the response.
                item = parseObservation(latitude,longitude,json);

            } catch (JSONException e) {
                Logger.errorWithThrowable(TAG, e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return item;
        } else {
            // The failed response is closed here, since its body is never read.
            Logger.error(TAG, "Unexpected code " + response);
            response.close();
            return null;
        }
    }
    /**
     * Returns null only when no body was read, either because of an I/O failure or because the
     * body is null. Otherwise it returns a record whose lists start empty and are filled as far as
     * parsing gets. An early return or a JSONException returns that partial record without writing
     * to the cache.
     */
    public final ForecastRecord fetchForecast(int unit, double latitude, double longitude) {
        //parse units
        int unitVal = (unit == 1) ? 1 : 0;
        boolean metric = (unitVal == 1);

        String url = String.format(Locale.US,
                "https://forecast.weather.gov/MapClick.php?lat=%.5f&lon=%.5f&FcstType=json&unit=%d",
                latitude, longitude, unitVal);
        url = Companion.appendRandomParam(url);
        Logger.debug(TAG, url);
        FirebaseCrashlytics.getInstance().log(url);

        String data = null;
        try {
            Request request = new Request.Builder().url(url).build();
            Response response = client.newCall(request).execute();
            // A non-success status is only logged; the body is still read and parsed as if it were
            // a forecast.
            if (!response.isSuccessful())
                Logger.error(TAG, "Unexpected code " + response);
            data = response.body() != null ? response.body().string() : null;
            if (response.body() != null) response.body().close();

        } catch (IOException e) {
            Logger.errorWithThrowable(TAG, e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        ForecastRecord record = null;
        if (data != null) {
            record = new ForecastRecord();
            record.hazardItems = new ArrayList<HazardItem>();
            record.weatherItems = new ArrayList<WeatherItem>();

            try {
                JSONObject json = new JSONObject(data);

                // Parse create date
                Date creationDate = null;
                try {
                    String creationDateStr = json.optString("creationDate");
                    creationDate = TimeLayoutItem.stringToDate(creationDateStr);
                } catch (ParseException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                //location
                BaseForecastLocation location = parseLocation(latitude,longitude,json);

                // The office code is lowercased with a fixed locale. A missing location object
                // leaves it null.
                JSONObject jsonLoc = json.optJSONObject("location");
                String office = jsonLoc != null ? jsonLoc.optString("wfo") : null;
                if (office != null) office = office.toLowerCase(Locale.US);

                // These get calls throw JSONException when a key is missing. That ends parsing
                // with the still-empty record and skips the cache writes.
                JSONObject time = json.getJSONObject("time");
                JSONArray startPeriodName = time.getJSONArray("startPeriodName");
                JSONArray validTime = time.getJSONArray("startValidTime");
                JSONObject forecastData = json.getJSONObject("data");
                JSONArray temperature = forecastData.getJSONArray("temperature");
                JSONArray pop = forecastData.getJSONArray("pop");
                JSONArray weather = forecastData.getJSONArray("weather");
                JSONArray iconLink = forecastData.getJSONArray("iconLink");
                JSONArray text = forecastData.getJSONArray("text");

                // Verify all lengths match
                int length = startPeriodName.length();
                // All arrays are read by the same index, so no periods or any length mismatch
                // returns the record with empty lists and nothing cached.
                if (length < 1 || validTime.length() != length || temperature.length() != length || pop.length() != length || weather.length() != length || iconLink.length() != length || text.length() != length) {
                    return record;
                }
                TimeLayoutItem tempItem = null;
                // Prepare time layouts
                List<TimeLayoutItem> timeLayouts = new ArrayList<>(length);
                // One time layout is built per period. A timestamp that fails to parse is
                // reported, and the layout is kept without that date instead of being dropped.
                for (int i = 0; i < length; ++i) {
                    TimeLayoutItem item = new TimeLayoutItem();
                    item.setPeriodName(startPeriodName.getString(i));
                    try {
                        item.setDate(validTime.getString(i));
                    } catch (ParseException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    item.setValidTime(0);
                    timeLayouts.add(item);
                }
                List<WeatherItem> weatherItems = new ArrayList<>(length);
                // Each weather item combines index i of every array with the layout built for the
                // same index.
                for (int i = 0; i < length; i++) {
                    WeatherItem item = new WeatherItem();
                    tempItem = timeLayouts.get(i);
                    item.setDate(tempItem.getDate());
                    item.setName(tempItem.getPeriodName());
                    item.setTimeZone(tempItem.getTimeZone());
                    // The name may be null when the response had no location object, and the
                    // height is 0 when the elevation was unusable.
                    item.setLocation(location.getName());
                    //Add location data
                    item.setAltitude(location.getHeight());
                    item.setLatitude(latitude);
                    item.setLongitude(longitude);

                    item.setCreationDate(creationDate);
                    Number temperatureReading = StringsKt.toDoubleOrNull(temperature.optString(i));
                    // When unit 1 was requested, the reading goes through celsiusToFahrenheit
                    // before it is stored. A missing or non-numeric reading leaves the temperature
                    // unset.
                    if (temperatureReading != null) {
                        double temperatureReadingDouble = temperatureReading.doubleValue();
                        if (metric) {
                            temperatureReadingDouble = WeatherUnits.celsiusToFahrenheit(temperatureReadingDouble);
                        }
                        item.setTemperature(temperatureReadingDouble);
                    }
                    Integer precipitationPercent = StringsKt.toIntOrNull(pop.optString(i));
                    // A missing or non-integer precipitation chance is stored as 0.
                    item.setPrecipitationPercent(precipitationPercent != null ? precipitationPercent.intValue() : 0);
                    item.setSummary(weather.optString(i));

                    // Links given over http are rewritten to https; other links are kept as they
                    // are.
                    item.setIconUrl(iconLink.optString(i).replace("http://", "https://"));
                    item.setForecast(text.optString(i));

                    item.setOffice(office);
                    weatherItems.add(item);

                }
                // This replaces the empty list created above, so the cache gets only the parsed
                // periods.
                record.weatherItems = weatherItems;


                // Hazards
                JSONArray hazard = forecastData.optJSONArray("hazard");
                JSONArray hazardUrl = forecastData.optJSONArray("hazardUrl");
                // Hazards are built only when both arrays exist and have equal lengths. Otherwise
                // hazardItems stays the empty list set at the start.
                if (hazard != null && hazardUrl != null && hazard.length() == hazardUrl.length()) {
                    List<HazardItem> hazardItems = new ArrayList<>(hazard.length());
                    Date now = new Date();
                    // 24 * 60 * 60 * 1000 = 86,400,000 ms, which still fits in an int before it is
                    // added to the long time. Every hazard therefore ends one day after this
                    // fetch.
                    Date oneDayFromNow = new Date(now.getTime() + 24 * 60 * 60 * 1000);
                    // Cached hazards are looked up for the same coordinates only, so that a hazard
                    // seen on an earlier fetch keeps its original start date.
                    List<HazardItem> currentHazards = cacheHelper.listHazardItems(latitude, longitude);
                    int count = hazard.length();
                    for (int i = 0; i < count; ++i) {
                        HazardItem item = new HazardItem();
                        item.setLocation(location.getName());
                        item.setLatitude(latitude);
                        item.setLongitude(longitude);
                        item.setEndDate(oneDayFromNow);
                        item.setHeadline(hazard.optString(i));
                        item.setUrl(hazardUrl.optString(i).replace("http://", "https://"));
                        item.setCreationDate(creationDate);

                        // Reuse the start date of a cached hazard with the same headline;
                        // if there is none, mark the start time as now.
                        HazardItem dbHazard = null;
                        for (HazardItem cachedHazard : currentHazards) {
                            if (Objects.equals(cachedHazard.getHeadline(), item.getHeadline())) {
                                dbHazard = cachedHazard;
                                break;
                            }
                        }
                        // A cached match without a start date also falls back to now.
                        Date dbHazardStartTime = (dbHazard != null) ? dbHazard.getStartDate() : null;
                        item.setStartDate((dbHazardStartTime != null) ? dbHazardStartTime : now);

                        // The headline is upper-cased before comparing, so any casing of the
                        // outlook title is dropped. It is still built and matched before being
                        // discarded.
                        if (!item.getHeadline().toUpperCase(Locale.ROOT).equals("HAZARDOUS WEATHER OUTLOOK")) {
                            // Skip the hazardous weather outlook
                            hazardItems.add(item);
                        }
                    }
                    record.hazardItems = hazardItems;


                }

                // Parse observation
                record.observationItem = parseObservation(latitude, longitude, json);

                // Record results in cache
                cacheHelper.replaceWeatherItems(record.weatherItems);
                // The cache is written only when every parse step above succeeded, in the order
                // weather items, observation, hazards.
                cacheHelper.replaceObservation(record.observationItem);
                // This is called even with an empty hazard list, for example when the hazard
                // arrays were absent or mismatched.
                cacheHelper.replaceHazardItems(latitude, longitude, record.hazardItems);

            } catch (JSONException e) {
                Logger.errorWithThrowable(TAG, e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        // This is null when no body was read; otherwise it is the record, possibly only partly
        // filled.
        return record;
    }

    /**
     * Fetches the forecast location for the given coordinates.
     * Falls back to a location without a name if it cannot be fetched or parsed.
     *
     * @param oLat - latitude
     * @param oLon - longitude
     */
    public final BaseForecastLocation fetchLocation(double oLat, double oLon) throws IOException {

        String url = String.format(Locale.US,
                "https://forecast.weather.gov/MapClick.php?lat=%.5f&lon=%.5f&FcstType=json&unit=%d", oLat,
                oLon, 0);
        url = Companion.appendRandomParam(url);
        Logger.debug(TAG, url);
        FirebaseCrashlytics.getInstance().log(url);

        Request request = new Request.Builder().url(url).build();
        // An IOException from execute propagates to the caller. Only a non-success status or
        // malformed JSON reaches the fallback at the end.
        Response response = client.newCall(request).execute();

        if (response.isSuccessful()) {
            String data = response.body().string();
            response.body().close();
            try {

                JSONObject json = new JSONObject(data);

                //location
                return parseLocation(oLat, oLon, json);

            } catch (JSONException e) {
                Logger.errorWithThrowable(TAG, e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {
            Logger.error(TAG, "Unexpected code " + response);
            response.close();
        }
        return new BaseForecastLocation(null, oLat, oLon);

    }

    public static final class Companion {
        private Companion() {
        }

        public final String appendRandomParam(String url) {
            // Seeds Kotlin's Random with the current millisecond time and appends a value in [0,
            // Long.MAX_VALUE). Two calls in the same millisecond therefore append the same number.
            // The "&" assumes the URL already has a query string.
            return url + "&rand=" + RandomKt.Random(System.currentTimeMillis()).nextLong(Long.MAX_VALUE);
        }

    }

}
