/*
 * A WorkManager worker that checks each saved location with alerts enabled for weather hazards and
 * posts at most one notification per location. doWork passes every such location to
 * checkLocationAlerts. That method skips coordinates outside the United States, reads the cached
 * hazards, fetches a fresh forecast, and hands both to notifyNewHazards. notifyNewHazards drops
 * hazards the user has filtered out or that repeat a cached hazard, then notifies about the rest.
 * Static helpers create the "alert_notification" channel and schedule, replace or cancel the
 * periodic and one-time runs; the same string serves as channel id, notification tag and periodic
 * work name.
 */
package renrovia.noaaweather.widget;

import app.forecast.ForecastClient;
import forecast.PendingIntentFlags;
import app.forecast.LocationLookup;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import renrovia.noaaweather.NoaaWeather;
import renrovia.noaaweather.NoaaWeatherActivity;
import renrovia.noaaweather.R;
import renrovia.noaaweather.data.ForecastLocation;
import renrovia.noaaweather.data.ForecastRecord;
import renrovia.noaaweather.data.HazardItem;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

public class AlertService extends Worker {
    private static final String TAG = "AlertService";

    public AlertService(Context context, WorkerParameters params) {
        super(context, params);
        // Creating the channel here guarantees it exists before doWork posts anything; on Android
        // 8 and later, creating a channel whose id already exists does not add a second one.
        createNotificationChannel(context);
    }

    public static void checkLocationAlerts(Context context, double latitude, double longitude,
                                           String name, long id) {
        // Reverse geocoding decides eligibility, so a location that cannot be placed in the United
        // States produces no fetch and no notification.
        if (!LocationLookup.isUnitedStates(LocationLookup.reverseGeocode(context, latitude, longitude))) {
            return;
        }

        // Cached hazards are read before fetchForecast, which is handed the same cache database,
        // so the comparison is against what was known before this fetch.
        List<HazardItem> cachedHazardItems = NoaaWeather.getCacheDatabase().listHazardItems(latitude, longitude);

        ForecastClient forecastClient = new ForecastClient(
                NoaaWeather.getHttpClient(), NoaaWeather.getCacheDatabase());

        ForecastRecord forecast = forecastClient.fetchForecast(NoaaWeather.getUnitSystem(),
                latitude, longitude);

        // A failed fetch ends the check silently; it is retried on the next scheduled run.
        if (forecast == null) {
            return;
        }

        notifyNewHazards(context, latitude, longitude, name, id, forecast, cachedHazardItems);
    }

    public static void notifyNewHazards(Context context, double latitude, double longitude,
                                        String name, long id, ForecastRecord forecast,
                                        List<HazardItem> cachedHazardItems){
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        SharedPreferences sp = NoaaWeather.preferences;
        if (forecast != null) {
            if (forecast.hazardItems != null) {
                List<HazardItem> newHazards = new ArrayList<>();
                for (HazardItem item : forecast.hazardItems) {
                    Log.d(TAG, "alert: got hazard");
                    boolean filtered = false;
                    // The known filter values and the user's selection are re-read for each
                    // hazard; every iteration gets the same sets.
                    String[] unfilteredHazards = context.getResources().getStringArray(R.array.alert_filter_values);
                    Set<String> unfilteredHazardsSet = new HashSet<>(unfilteredHazards.length);
                    Collections.addAll(unfilteredHazardsSet, unfilteredHazards);

                    String filteredKey = context.getString(R.string.pref_key_alert_filter);
                    // With no saved preference the default is the full known set, so every known
                    // hazard type is enabled.
                    Set<String> enabledHazards = sp.getStringSet(filteredKey, unfilteredHazardsSet);
                    // Hazards known to the filter but not enabled by the user are dropped
                    if (!enabledHazards.contains(item.getHeadline())
                            && unfilteredHazardsSet.contains(item.getHeadline())) {
                        Log.d(TAG, String.format("filtering out %s", item.getHeadline()));
                        filtered = true;
                    }

                    if (!filtered && cachedHazardItems != null) {
                        // Looks for hazards with the same name contained within the timeframe of the previous hazards
                        Iterator<HazardItem> cacheIterator = cachedHazardItems.iterator();
                        while (cacheIterator.hasNext()) {
                            HazardItem cacheItem = cacheIterator.next();
                            Date cacheStart = cacheItem.getStartDate();
                            Date cacheEnd = cacheItem.getEndDate();
                            Date itemStart = item.getStartDate();
                            Date itemEnd = item.getEndDate();
                            // Only the new start versus the cached end and the headline decide a
                            // repeat; cacheStart and itemEnd are just logged. Example: a cached
                            // "Flood Watch" ending at 18:00 suppresses a new one starting at
                            // 12:00, but not one starting at 19:00.
                            if (itemStart.compareTo(cacheEnd) <= 0 && cacheItem.getHeadline().equals(item.getHeadline())) {
                                Log.d(TAG, "cacheStart: " + cacheStart + ", itemStart: " + itemStart);
                                Log.d(TAG, "cacheEnd: " + cacheEnd + ", itemEnd: " + itemEnd);
                                filtered = true;
                                break;
                            }
                        }
                    }

                    if (!filtered) {
                        newHazards.add(item);
                    }
                }
                // Nothing is posted when every hazard was filtered or repeated.
                if (newHazards.size() > 0) {
                    int defaults = NotificationCompat.DEFAULT_LIGHTS;
                    // Vibration is on unless the "alertvibrate" preference is explicitly false;
                    // lights are always requested.
                    if (sp.getBoolean("alertvibrate", true)) {
                        defaults = NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_VIBRATE;
                    }
                    String alertSound = sp.getString(context.getString(R.string.pref_key_alert_sound), context.getString(R.string.pref_alert_notification_default));
                    Uri alertSoundUri = null;
                    // An empty sound preference leaves the URI null, which means no sound.
                    if (!TextUtils.isEmpty(alertSound)) {
                        alertSoundUri = Uri.parse(alertSound);
                    }
                    Intent viewIntent = new Intent(context, NoaaWeatherActivity.class);
                    viewIntent.putExtra("id", id);
                    viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    viewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Putting the intent's own URI in its data makes intents for different ids
                    // differ, so PendingIntents sharing request code 0 stay separate per location
                    // instead of overwriting each other.
                    viewIntent.setData(Uri.parse(viewIntent.toUri(Intent.URI_INTENT_SCHEME)));
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "alert_notification")
                            .setSmallIcon(R.drawable.ic_cloud_white_24dp)
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.ic_warning_black_24dp))
                            .setContentTitle(name)
                            .setContentIntent(PendingIntent.getActivity(context, 0, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntentFlags.flags()))
                            .setAutoCancel(true)
                            .setDefaults(defaults)
                            .setSound(alertSoundUri)
                            .setOnlyAlertOnce(true)
                            .setWhen(System.currentTimeMillis())
                            .setTicker(name)
                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                    // One hazard shows its headline as the text; several use an inbox layout
                    // listing each headline under a summary such as "3 new alerts".
                    if (newHazards.size() == 1) {
                        builder.setContentText(newHazards.get(0).getHeadline());
                    } else if (newHazards.size() > 1) {
                        String title = String.format(Locale.US, "%d new alerts", newHazards.size());
                        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle()
                                .setBigContentTitle(name)
                                .setSummaryText(title);
                        for (HazardItem hazard : newHazards) {
                            style.addLine(hazard.getHeadline());
                        }
                        builder.setContentText(title)
                                .setStyle(style);
                    }
                    Log.d(TAG, String.format("notifying %s", name));
                    // Tag plus the location id (cast to int) identify the notification, so a later
                    // alert for the same location replaces the earlier one.
                    notificationManager.notify("alert_notification", (int) id, builder.build());
                }
            }
        }
    }

    public static void createNotificationChannel(Context context) {
        // Notification channels exist only from Android 8 (API 26); earlier versions use the
        // builder's defaults and sound instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            CharSequence channelName = context.getString(R.string.notify_alerts);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("alert_notification", channelName, importance);
            channel.enableVibration(true);

            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Runs one immediate check, then a periodic check every 15 minutes with a 5-minute flex
     * window, first run after 15 minutes, only on a connected network. REPLACE swaps out any
     * periodic work already queued under the same name.
     */
    public static void scheduleWork() {
        scheduleOneTimeWork();
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        PeriodicWorkRequest updateRequest =
                new PeriodicWorkRequest.Builder(AlertService.class, 15, TimeUnit.MINUTES, 5, TimeUnit.MINUTES)
                        .setInitialDelay(15, TimeUnit.MINUTES)
                        .setConstraints(constraints)
                        .addTag("alert_notification")
                        .build();
        WorkManager
                .getInstance()
                .enqueueUniquePeriodicWork("alert_notification",
                        ExistingPeriodicWorkPolicy.REPLACE, updateRequest);

    }

    /**
     * REPLACE means a new one-time request supersedes one still pending; this request has no
     * network constraint.
     */
    public static void scheduleOneTimeWork() {
        OneTimeWorkRequest updateRequest =
                new OneTimeWorkRequest.Builder(AlertService.class)
                        .addTag("alert_notification_once")
                        .build();
        WorkManager
                .getInstance()
                .enqueueUniqueWork("alert_notification_once", ExistingWorkPolicy.REPLACE, updateRequest);
    }

    public static void cancelWork() {
        // Both unique names are cancelled so neither the periodic nor a pending one-time check
        // keeps running.
        WorkManager.getInstance().cancelUniqueWork("alert_notification");
        WorkManager.getInstance().cancelUniqueWork("alert_notification_once");
    }

    @Override
    public ListenableWorker.Result doWork() {
        // Locations whose alert flag is off are skipped.
        List<ForecastLocation> locationList = ForecastLocation.listAll();
        if (locationList != null) {
            for (ForecastLocation location : locationList) {
                if (location.getAlert()) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    String name = location.getName();
                    Log.d(TAG, "checking " + name + " for alerts");
                    checkLocationAlerts(getApplicationContext(), latitude, longitude, name, location.getId());
                }
            }
        }
        // Reports success whatever the individual checks found, so WorkManager does not retry the
        // run.
        return ListenableWorker.Result.success();
    }
}
