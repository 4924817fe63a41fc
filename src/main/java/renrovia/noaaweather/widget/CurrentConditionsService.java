/*
 * Runs as a WorkManager worker that keeps an ongoing notification of current observed weather for
 * the device's location, and can raise alerts for new hazards there. The static schedule methods
 * enqueue an immediate run and a repeating run under fixed unique names, and cancelWork removes
 * both along with the notification. Each run of doWork checks the enable preference, requests one
 * location fix and polls a volatile flag for up to 30 seconds. Meanwhile onLocationChanged, on the
 * main looper, stores the fix and clears that flag. updateWeather then uses the fix, or else the
 * constructor's last known location or the last saved coordinates, to fetch a forecast and build
 * the notification.
 */
package renrovia.noaaweather.widget;

import weather.AppConfig;
import weather.Logger;
import weather.WeatherUnits;

import app.forecast.LocationLookup;
import app.forecast.ForecastClient;
import app.forecast.ForecastFetcher;
import forecast.LocationPermissions;
import forecast.PendingIntentFlags;
import forecast.ResourceLookup;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import renrovia.noaaweather.NoaaWeather;
import renrovia.noaaweather.NoaaWeatherActivity;
import renrovia.noaaweather.R;
import renrovia.noaaweather.data.ForecastRecord;
import renrovia.noaaweather.data.HazardItem;
import renrovia.noaaweather.data.ObservationItem;

public class CurrentConditionsService extends Worker implements LocationListener {
    private static final String TAG = CurrentConditionsService.class.getName();
    private String prefsName = AppConfig.preferencesName();
    NotificationManager notificationManager;
    SharedPreferences prefs;
    /**
     * Set by doWork before requesting a fix and cleared by onLocationChanged on the main thread;
     * volatile so the polling loop on the worker thread sees the change.
     */
    private volatile boolean awaitingLocation;
    private String provider;
    LocationManager locationManager;
    /**
     * Starts as the constructor's last known fix, which may be null; a fresh fix from
     * onLocationChanged replaces it before updateWeather reads it.
     */
    volatile Location lastLocation = null;
    /**
     * Posts work to the main thread, where the single location request is made and its callback is
     * delivered.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    @SuppressLint("MissingPermission")
    public CurrentConditionsService(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
        prefs = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        ensureNotificationChannel(appContext);

        locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                LocationPermissions.hasFineLocation(appContext) &&
                LocationPermissions.hasLocationAccess(appContext)) {
            lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        if (lastLocation == null) {
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) &&
                    LocationPermissions.hasCoarseLocation(appContext) &&
                    LocationPermissions.hasLocationAccess(appContext)) {
                lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }
    }

    /**
     * On API 26 and up, registers the low-importance, badge-free channel that the notification is
     * posted to; the channel id must match the one given to NotificationCompat.Builder in
     * updateWeather.
     */
    public static void ensureNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = "current_notification";
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    context.getString(R.string.notify_current),
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setShowBadge(false);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Unlike the constructor, prefers the network provider over GPS for the fresh fix; leaves
     * provider null when neither is enabled with permission, and doWork then skips the request.
     */
    private void chooseProvider() {
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) &&
                LocationPermissions.hasCoarseLocation(getApplicationContext()) &&
                LocationPermissions.hasLocationAccess(getApplicationContext())) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                LocationPermissions.hasFineLocation(getApplicationContext()) &&
                LocationPermissions.hasLocationAccess(getApplicationContext())) {
            provider = LocationManager.GPS_PROVIDER;
        } else {
            provider = null;
        }
    }

    /**
     * Enqueues an immediate run plus a periodic one every 15 minutes with a 5-minute flex window,
     * starting after 15 minutes and only while connected; REPLACE means calling this again
     * restarts the schedule instead of adding a second one.
     */
    public static void scheduleWork() {
        scheduleOnce();
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(CurrentConditionsService.class, 15, TimeUnit.MINUTES, 5, TimeUnit.MINUTES)
                .setInitialDelay(15, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .addTag("current_notification")
                .build();
        WorkManager.getInstance().enqueueUniquePeriodicWork("current_notification", ExistingPeriodicWorkPolicy.REPLACE, workRequest);
    }

    /**
     * Unlike the periodic request, this one-time run has no network constraint; REPLACE drops any
     * pending one-time run under the same name.
     */
    public static void scheduleOnce() {
        OneTimeWorkRequest singleRequest = new OneTimeWorkRequest.Builder(CurrentConditionsService.class)
                .addTag("current_notification_once")
                .build();
        WorkManager.getInstance().enqueueUniqueWork("current_notification_once", ExistingWorkPolicy.REPLACE, singleRequest);
    }

    /**
     * The tag and id 0 passed to cancel must match those used by notify, or the ongoing
     * notification stays.
     */
    public static void cancelWork(Context context) {
        WorkManager.getInstance().cancelUniqueWork("current_notification");
        WorkManager.getInstance().cancelUniqueWork("current_notification_once");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel("current_notification", 0);
    }

    @SuppressWarnings("deprecation")
    private void updateWeather() {
        double lat, lon;
        if (lastLocation != null) {
            // round lat and lon to six decimal places
            lat = (double) Math.round(lastLocation.getLatitude() * 1000000) / 1000000;
            lon = (double) Math.round(lastLocation.getLongitude() * 1000000) / 1000000;
            // For example, 37.1234567 scales and rounds to 37123457 and becomes 37.123457; the
            // result is saved so that a later run without a fix can reuse it.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat("notification_last_lat", (float) lat);
            editor.putFloat("notification_last_lon", (float) lon);
            editor.apply();
        } else {
            lat = prefs.getFloat("notification_last_lat", 0);
            lon = prefs.getFloat("notification_last_lon", 0);
        }

        // Both coordinates are 0 when there is no fix and nothing was saved, since 0 is the
        // preference default; the run then posts nothing.
        if (lat == 0 && lon == 0) {
            Log.d(TAG, "no location");
            return;
        }
        int unitSystem = NoaaWeather.getUnitSystem();

        LocationLookup.Place place = LocationLookup.reverseGeocode(getApplicationContext(), lat, lon);
        Log.d(TAG, "got location " + lat + ", " + lon);

        // US places take their name from the forecast service, and other places use the
        // reverse-geocoded place's text; on an I/O error or an empty result, the generic
        // current-location string is shown.
        String locationName = null;
        try {
            if (LocationLookup.isUnitedStates(place)) {
                ForecastClient forecastClient = new ForecastClient(NoaaWeather.getHttpClient(), NoaaWeather.getCacheDatabase());
                locationName = forecastClient.fetchLocation(lat, lon).getName();
            } else {
                locationName = place.toString();
            }
            Log.d(TAG, "location name: " + locationName);
        } catch (IOException e) {
            Logger.errorFormatted(TAG, "error retrieving location name", e);
        }

        if (TextUtils.isEmpty(locationName)) {
            locationName = getApplicationContext().getString(R.string.current_location);
        }

        // Read before the new forecast replaces the cached hazards under the marker coordinates,
        // so this list holds the previous set that is passed to the alert step below.
        List<HazardItem> hazardItems = NoaaWeather.getCacheDatabase().listHazardItems(
                Double.MIN_VALUE, Double.MIN_VALUE);

        ForecastRecord forecast;
        // US places use ForecastClient by coordinates; other places use ForecastFetcher, which
        // also receives the place text.
        if (LocationLookup.isUnitedStates(place)) {
            ForecastClient forecastClient = new ForecastClient(NoaaWeather.getHttpClient(), NoaaWeather.getCacheDatabase());
            forecast = forecastClient.fetchForecast(NoaaWeather.getUnitSystem(), lat, lon);
        } else {
            ForecastFetcher forecastFetcher =
                    new ForecastFetcher(NoaaWeather.getHttpClient(), NoaaWeather.getCacheDatabase());
            forecast = forecastFetcher.fetchForecast(
                    NoaaWeather.getUnitSystem(),
                    place.toString(),
                    lat,
                    lon);
        }
        // Without a forecast, neither the notification nor the alert step runs.
        if (forecast == null) {
            return;
        }
        // A forecast that lacks an observation or its weather list skips the notification, but the
        // alert step below still runs.
        if (forecast.observationItem != null && forecast.weatherItems != null) {
            Log.d(TAG, "got " + forecast.weatherItems.size() + " weather items");
            ObservationItem item = forecast.observationItem;

            Bitmap largeIcon = null;
            if (!TextUtils.isEmpty(item.getIconUrl())) {
                try {
                    Log.d(TAG, "loading " + item.getIconUrl());
                    // Blocks this worker thread until Glide delivers the rounded bitmap;
                    // Integer.MIN_VALUE for both sizes asks for the image's original dimensions.
                    // If loading fails, the bundled circle icon is used.
                    largeIcon = Glide.with(getApplicationContext())
                            .asBitmap()
                            .load(item.getIconUrl())
                            .transform(new RoundedCorners(getApplicationContext().getResources().getDimensionPixelOffset(R.dimen.notificationIconRadius)))
                            .submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
                            .get();
                } catch (InterruptedException | ExecutionException e) {
                    Logger.errorFormatted(TAG, item.getIconUrl(), e);
                }
            }
            if (largeIcon == null) {
                largeIcon = BitmapFactory.decodeResource(
                        getApplicationContext().getResources(), R.drawable.icon_circle);
            }

            // Distance in meters from the device to the observation station, shown in the subtext
            // through the visibility formatter.
            float dist_results[] = new float[1];
            Location.distanceBetween(lat, lon, item.getObservationLat(), item.getObservationLon(), dist_results);
            double distance = dist_results[0];

            String title;

            // A negative altitude leaves the title as just the location name.
            if (item.getAltitude() >= 0) {
                title = String.format("%s - %s",
                        locationName,
                        WeatherUnits.formatAltitude(item.getAltitude(), unitSystem));
            } else {
                title = locationName;
            }

            // Ongoing keeps the notification from being swiped away; its tag and id 0 are what
            // cancelWork and the disabled branch of doWork cancel.
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(getApplicationContext(), "current_notification")
                            .setContentTitle(title)
                            .setContentText(
                                    String.format("%s, %s %s",
                                            WeatherUnits.formatTemperature(item.getTemperature(), unitSystem),
                                            WeatherUnits.compassDirection(item.getWindDirection()),
                                            WeatherUnits.formatSpeed(item.getWind(), unitSystem)
                                    )
                            )
                            .setSubText(String.format("%s - %s away",
                                    item.getSummary(),
                                    WeatherUnits.formatVisibility(distance, unitSystem)))
                            .setWhen(item.getCreationDate().getTime())
                            .setLargeIcon(largeIcon)
                            .setOngoing(true)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

            // For example, -3.4 degrees rounds to -3 and gives the name
            // ic_notification_current__3; Double.MIN_VALUE marks a missing temperature and gets
            // the grey launcher icon.
            if (item.getTemperature() != Double.MIN_VALUE) {
                // the small icon shows the rounded temperature; '-' is not allowed in resource names
                builder.setSmallIcon(
                        ResourceLookup.getResourceId(
                                "ic_notification_current_" +
                                        Long.toString(Math.round(
                                                WeatherUnits.toTemperatureUnit(item.getTemperature(), unitSystem)
                                        )).replace('-', '_'),
                                R.drawable.class)
                );
            } else {
                builder.setSmallIcon(R.drawable.ic_launcher_grey);
            }

            // The Refresh action sends a broadcast to CurrentConditionsBroadcastReceiver.
            Intent refreshIntent = new Intent(getApplicationContext(), CurrentConditionsBroadcastReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    getApplicationContext(), 0, refreshIntent, PendingIntentFlags.flags());
            builder.addAction(R.drawable.ic_refresh_white_24dp, getApplicationContext().getString(R.string.action_refresh), pendingIntent);

            Intent contentIntent = new Intent(getApplicationContext(), NoaaWeatherActivity.class);
            contentIntent.putExtra("id", -1L);
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Sets the intent's data to its own URI form; PendingIntent matching compares data, so
            // this keeps the intent distinct, and FLAG_UPDATE_CURRENT replaces the extras of a
            // matching one. The id -1 goes to the activity as the location id.
            contentIntent.setData(Uri.parse(contentIntent.toUri(Intent.URI_INTENT_SCHEME)));
            PendingIntent notificationPendingIntent = PendingIntent.getActivity(
                    getApplicationContext(), 0, contentIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntentFlags.flags());
            builder.setContentIntent(notificationPendingIntent);

            notificationManager.notify("current_notification", 0, builder.build());
            Log.d(TAG, "notifying " + item.getTemperature());
        }

        // Alert handling runs only when the new-alerts preference is on; its default comes from a
        // boolean resource.
        boolean notify = NoaaWeather.preferences.getBoolean(
                getApplicationContext().getString(R.string.notifyNewAlerts),
                getApplicationContext().getResources().getBoolean(R.bool.notifyNewAlertsDefaultValue));
        if (notify) {
            List<HazardItem> items = forecast.hazardItems;
            if (items != null) {
                // Each hazard is stamped with the Double.MIN_VALUE marker pair before it replaces
                // the cached set, matching the key used by the earlier read.
                for (HazardItem item : items) {
                    item.setLatitude(Double.MIN_VALUE);
                    item.setLongitude(Double.MIN_VALUE);
                }
                NoaaWeather.getCacheDatabase().replaceHazardItems(Double.MIN_VALUE, Double.MIN_VALUE, forecast.hazardItems);
            }

            // Called even when the forecast has no hazard list, with the same marker coordinates,
            // the -1 id and the previous list read earlier.
            AlertService.notifyNewHazards(getApplicationContext(),
                    Double.MIN_VALUE,
                    Double.MIN_VALUE,
                    getApplicationContext().getString(R.string.current_location),
                    -1L,
                    forecast,
                    hazardItems);
        }
    }

    /**
     * Null-guarded; called at the end of every doWork run, whichever branch ran.
     */
    public void stopLocationUpdates() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public Result doWork() {
        Log.d(TAG, "onHandleIntent");

        // When the preference is off, the run only removes the notification; when an earlier
        // request is still pending, it does nothing else.
        boolean enabled = prefs.getBoolean("current_notification", false);
        if (!enabled) {
            notificationManager.cancel("current_notification", 0);
        } else {
            if (!awaitingLocation) {
                chooseProvider();
                if (provider != null) {
                    awaitingLocation = true;
                    // requestSingleUpdate is posted to the main thread, and the fix comes back on
                    // the main looper through onLocationChanged while this worker thread polls.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            locationManager.requestSingleUpdate(provider, CurrentConditionsService.this, Looper.getMainLooper());
                        }
                    });
                }

                // wait up to 30 seconds for a location fix
                int i;
                // Polls once per second and leaves as soon as onLocationChanged clears the flag;
                // with no provider the flag was never set, so the loop exits after the first
                // second. An interrupt also ends the wait, and the weather is still fetched.
                for (i = 0; i < 30; i++) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        break;
                    }

                    if (!awaitingLocation) {
                        break;
                    }
                }

                // Removing updates and clearing the flag here also covers a timeout, so no late
                // fix is delivered to this worker.
                locationManager.removeUpdates(this);
                awaitingLocation = false;
                updateWeather();
            }
        }
        stopLocationUpdates();
        return Result.success();
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "onLocationChanged");
        locationManager.removeUpdates(this);
        lastLocation = location;
        awaitingLocation = false;
    }

    /**
     * The remaining listener callbacks are not needed for a single update and do nothing.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
