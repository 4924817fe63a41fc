/*
 * Keeps a home-screen weather widget current by running as WorkManager work. scheduleUpdates
 * enqueues an immediate one-time job and a 30-minute periodic job for each widget id, under unique
 * names that cancelUpdates removes. On each run, doWork reads the widget id and size from the
 * input data and calls updateWidget. updateWidget picks a location, which is the device's last
 * known fix for the widget registered as the current-location one and the stored ForecastLocation
 * otherwise. It then shows an "Updating..." state, fetches the forecast through one of two clients
 * depending on whether the point is in the United States, and fills six forecast cells, an
 * observation cell, an alert count and sunrise/sunset times. The last device coordinates and name
 * are kept in a private SharedPreferences file so later runs without a fix can reuse them.
 */
package renrovia.noaaweather.widget;

import app.forecast.ForecastClient;
import app.forecast.ForecastFetcher;
import app.forecast.LocationLookup;
import app.forecast.NetworkClients;
import forecast.LocationPermissions;
import forecast.PendingIntentFlags;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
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
import com.bumptech.glide.request.target.Target;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import renrovia.noaaweather.NoaaWeather;
import renrovia.noaaweather.NoaaWeatherActivity;
import renrovia.noaaweather.R;
import renrovia.noaaweather.data.BaseForecastLocation;
import renrovia.noaaweather.data.ForecastLocation;
import renrovia.noaaweather.data.ForecastRecord;
import renrovia.noaaweather.data.HazardItem;
import renrovia.noaaweather.data.TimeLayoutItem;
import renrovia.noaaweather.data.WeatherItem;

import weather.Logger;
import weather.WeatherUnits;

/**
 * Runs on WorkManager's background thread, which is why updateWidget can make blocking geocoding,
 * network and Glide calls directly.
 */
public class WeatherWidgetJob extends Worker {
    private static final String TAG = WeatherWidgetJob.class.getName();

    /**
     * WorkManager's default factory builds workers through this (Context, WorkerParameters)
     * constructor, so its signature has to stay as it is.
     */
    public WeatherWidgetJob(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * The unique names must match those built in enqueueOneTimeUpdate and scheduleUpdates. For
     * example, widget 7 uses "weather_widget_update_once_7" and "weather_widget_update_7".
     * Cancelling a name that has no work is a no-op.
     */
    public static void cancelUpdates(Context context, int appWidgetId) {
        WorkManager.getInstance(context).cancelUniqueWork("weather_widget_update_once_" + appWidgetId);
        WorkManager.getInstance(context).cancelUniqueWork("weather_widget_update_" + appWidgetId);
    }

    /**
     * Each call restarts the widget's schedule with the current size: an immediate one-time run
     * plus a periodic run whose first execution waits 30 minutes, so it does not duplicate the
     * immediate update.
     */
    public static void scheduleUpdates(Context context, int appWidgetId, int widgetWidth, int widgetHeight) {
        // Update now
        enqueueOneTimeUpdate(context, appWidgetId, widgetWidth, widgetHeight);

        // Update periodically
        Data inputData = new Data.Builder()
                .putInt("app_widget_id", appWidgetId)
                .putInt("widget_width", widgetWidth)
                .putInt("widget_height", widgetHeight)
                .build();

        // Only the periodic job requires a network connection. The one-time job has no
        // constraints, so it can run offline and fall back to cached or stored data.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // A 30-minute interval with a 5-minute flex window means each periodic run happens
        // somewhere in the last five minutes of its period, that is, 25 to 30 minutes after the
        // previous one.
        PeriodicWorkRequest intervalWork = new PeriodicWorkRequest.Builder(WeatherWidgetJob.class, 30, TimeUnit.MINUTES, 5, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .setInputData(inputData)
                .setInitialDelay(30, TimeUnit.MINUTES)
                .addTag("weather_widget_update")
                .build();

        // CANCEL_AND_REENQUEUE drops any existing periodic work for this widget, so a resize
        // replaces the old width and height input rather than keeping it.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("weather_widget_update_" + appWidgetId,
                ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE, intervalWork);
    }

    /**
     * Both this and the periodic request carry the same three input keys, which doWork reads back
     * with a default of 0.
     */
    private static void enqueueOneTimeUpdate(Context context, int appWidgetId, int widgetWidth, int widgetHeight) {
        Data inputData = new Data.Builder()
                .putInt("app_widget_id", appWidgetId)
                .putInt("widget_width", widgetWidth)
                .putInt("widget_height", widgetHeight)
                .build();

        // The shared "weather_widget_update" tag lets all widget jobs, one-time and periodic, be
        // addressed together by tag.
        OneTimeWorkRequest enqueueWork = new OneTimeWorkRequest.Builder(WeatherWidgetJob.class)
                .setInputData(inputData)
                .addTag("weather_widget_update")
                .build();

        // REPLACE cancels any pending or running one-time update for the same widget and starts
        // this one, so bursts of calls collapse into a single refresh.
        WorkManager.getInstance(context).enqueueUniqueWork("weather_widget_update_once_" + appWidgetId,
                ExistingWorkPolicy.REPLACE, enqueueWork);
    }

    /**
     * Draws the source onto a new bitmap of the same size and config. SRC_IN keeps the source's
     * alpha and replaces every visible pixel's colour with the given colour, turning the icon into
     * a one-colour silhouette. The input bitmap is left unchanged.
     */
    private static Bitmap tintBitmap(Bitmap bitmap, int color) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        Paint paint = new Paint();
        paint.setColorFilter(colorFilter);

        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(bitmap, 0f, 0f, paint);

        return output;
    }

    /**
     * Builds the whole widget view and pushes it to AppWidgetManager, up to three times per call:
     * an early "Updating..." frame, then the final frame at the end. It returns true when the
     * widget showed forecast data or the "Location not available." message, and false when no
     * forecast periods arrived or a SQLException was caught.
     */
    private static boolean updateWidget(Context context, int appWidgetId, int widgetWidth, int widgetHeight) {
        // This file holds only the widget's last device location. Which widget follows the device
        // location is read from NoaaWeather.preferences instead.
        SharedPreferences preferences = context.getSharedPreferences("renrovia.noaaweatherplus.WeatherWidgetService_preferences", Context.MODE_PRIVATE);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        final int unitSystem = NoaaWeather.getUnitSystem();
        Log.d(TAG, "begin update " + appWidgetId + " widget id");

        ForecastClient forecastClient = new ForecastClient(NoaaWeather.getHttpClient(), NoaaWeather.getCacheDatabase());
        ForecastFetcher forecastFetcher = new ForecastFetcher(NoaaWeather.getHttpClient(), NoaaWeather.getCacheDatabase());
        Log.d(TAG, String.format("widget size: %d, %d", widgetWidth, widgetHeight));

        RemoteViews remoteViews;
        int detailTextColor;
        int tintColor;
        final int forecastCellCount = 3; // 2 * 3 = 6 forecast views

        // The theme choice sets the layout and both colours together: detailTextColor for text and
        // the sun icons, tintColor for forecast icons.
        if (NoaaWeather.isDayTheme()) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_light);
            detailTextColor = context.getResources().getColor(R.color.widget_light_detail);
            tintColor = context.getResources().getColor(R.color.widget_light_tint);
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            detailTextColor = context.getResources().getColor(R.color.widget_detail);
            tintColor = context.getResources().getColor(R.color.widget_tint);
        }

        int forecastCellVisibility;
        // A size of 0 is what doWork receives when no size was supplied, and it shows everything.
        // For example, width 180 hides rows 2 and 3 of the forecast grid, while width 250 shows
        // them. Row 1 cells (10 and 11) are never hidden here.
        if (widgetWidth == 0 || widgetWidth > 200) {
            forecastCellVisibility = View.VISIBLE;
        } else {
            forecastCellVisibility = View.GONE;
        }

        int observationCellVisibility;
        // A height of 120 hides the current-observation cell, while 125 or more, or 0, keeps it.
        if (widgetHeight == 0 || widgetHeight >= 125) {
            observationCellVisibility = View.VISIBLE;
        } else {
            observationCellVisibility = View.GONE;
        }

        remoteViews.setViewVisibility(R.id.widgetCell00, observationCellVisibility);
        remoteViews.setViewVisibility(R.id.widgetCell00Image, observationCellVisibility);
        remoteViews.setViewVisibility(R.id.widgetCell20Image, forecastCellVisibility);
        remoteViews.setViewVisibility(R.id.widgetCell20Details, forecastCellVisibility);
        remoteViews.setViewVisibility(R.id.widgetCell30Image, forecastCellVisibility);
        remoteViews.setViewVisibility(R.id.widgetCell30Details, forecastCellVisibility);
        remoteViews.setViewVisibility(R.id.widgetCell21Image, forecastCellVisibility);
        remoteViews.setViewVisibility(R.id.widgetCell21Details, forecastCellVisibility);
        remoteViews.setViewVisibility(R.id.widgetCell31Image, forecastCellVisibility);
        remoteViews.setViewVisibility(R.id.widgetCell31Details, forecastCellVisibility);
        remoteViews.setTextColor(R.id.widgetCell00Details, detailTextColor);
        remoteViews.setTextColor(R.id.widgetLocation, detailTextColor);
        remoteViews.setTextColor(R.id.widgetFooter, detailTextColor);
        remoteViews.setTextColor(R.id.sunriseTimeText, detailTextColor);
        remoteViews.setTextColor(R.id.sunsetTimeText, detailTextColor);
        remoteViews.setTextColor(R.id.widgetCell10Details, detailTextColor);
        remoteViews.setTextColor(R.id.widgetCell20Details, detailTextColor);
        remoteViews.setTextColor(R.id.widgetCell30Details, detailTextColor);
        remoteViews.setTextColor(R.id.widgetCell11Details, detailTextColor);
        remoteViews.setTextColor(R.id.widgetCell21Details, detailTextColor);
        remoteViews.setTextColor(R.id.widgetCell31Details, detailTextColor);

        // Double.MIN_VALUE (the smallest positive double) and id -1 act as "not set" markers. They
        // are checked together when choosing between the no-location message and a forecast fetch.
        double lat = Double.MIN_VALUE;
        double lng = Double.MIN_VALUE;
        BaseForecastLocation forecastLocation;
        String locationName = null;
        long id = -1;
        Intent launchWidgetConfigIntent;

        Log.d(TAG, "widget " + appWidgetId + ": begin update");
        // This returns null when the widget has no stored location. The result is also used later
        // to decide how alerts are counted.
        forecastLocation = ForecastLocation.findByWidgetId(appWidgetId);
        launchWidgetConfigIntent = new Intent(context, WidgetConfigActivity.class);
        launchWidgetConfigIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Putting the intent's own URI into its data makes each widget's intent distinct under
        // Intent.filterEquals, which ignores extras. Without it, widgets sharing request code 0
        // would share one PendingIntent and open the config screen for the wrong widget.
        launchWidgetConfigIntent.setData(Uri.parse(launchWidgetConfigIntent.toUri(Intent.URI_INTENT_SCHEME)));
        launchWidgetConfigIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchWidgetConfigIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent but refreshes its extras.
        remoteViews.setOnClickPendingIntent(R.id.widgetLocation, PendingIntent.getActivity(context, 0, launchWidgetConfigIntent, PendingIntentFlags.flags() | PendingIntent.FLAG_UPDATE_CURRENT));

        // The widget registered as the current-location one always follows the device, even if a
        // ForecastLocation is also stored for it.
        if (NoaaWeather.preferences.getInt("current_location_widget", -1) == appWidgetId) {
            Location lastKnownLocation = null;

            Log.d(TAG, "widget " + appWidgetId + ": retrieving location");
            LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            // GPS is tried first with fine permission. The network provider is consulted only when
            // GPS is off, not permitted, or returned no cached fix.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    && LocationPermissions.hasFineLocation(context)
                    && LocationPermissions.hasLocationAccess(context)) {
                lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            if (lastKnownLocation == null
                    && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    && LocationPermissions.hasCoarseLocation(context)
                    && LocationPermissions.hasLocationAccess(context)) {
                lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            if (lastKnownLocation != null) {
                // Rounds to six decimal places. For example, 37.1234567 becomes 37123456.7, which
                // rounds to 37123457 and gives 37.123457.
                lat = Math.round(lastKnownLocation.getLatitude() * 1e6) / 1.e6;
                lng = Math.round(lastKnownLocation.getLongitude() * 1e6) / 1.e6;
                try {
                    Log.d(TAG, "widget " + appWidgetId + ": retrieve name");
                    LocationLookup.Place places = LocationLookup.reverseGeocode(context, lat, lng);
                    // Inside the United States the name comes from the forecast service's location
                    // lookup. Elsewhere it is the geocoder's Place text.
                    if (LocationLookup.isUnitedStates(places)) {
                        locationName = forecastClient.fetchLocation(lat, lng).getName();
                    } else {
                        locationName = places.toString();
                    }

                    SharedPreferences.Editor editor = preferences.edit();
                    // SharedPreferences has no double type, so coordinates are stored as their raw
                    // long bits and decoded with longBitsToDouble below.
                    editor.putLong("widget_last_lat", Double.doubleToLongBits(lat));
                    editor.putLong("widget_last_lon", Double.doubleToLongBits(lng));
                    editor.putString("widget_last_name", locationName);
                    editor.apply();
                } catch (IOException e) {
                    // On a lookup failure the fresh coordinates are still used for the forecast
                    // but are not persisted. The name falls back to the last stored one, or to the
                    // generic current-location label.
                    locationName = preferences.getString("widget_last_name", context.getString(R.string.current_location));
                }
            } else {
                // With no fix, the last persisted coordinates are reused. If none were ever saved,
                // the defaults decode back to Double.MIN_VALUE, which with id -1 leads to the
                // "Location not available." branch.
                lat = Double.longBitsToDouble(preferences.getLong("widget_last_lat", Double.doubleToLongBits(Double.MIN_VALUE)));
                lng = Double.longBitsToDouble(preferences.getLong("widget_last_lon", Double.doubleToLongBits(Double.MIN_VALUE)));
                locationName = preferences.getString("widget_last_name", context.getString(R.string.current_location));
            }
        } else if (forecastLocation != null) {
            id = forecastLocation.getId();
            lat = forecastLocation.getLatitude();
            lng = forecastLocation.getLongitude();
            locationName = forecastLocation.getName();
        }

        boolean updated;
        // All three markers are unset only for a current-location widget that has never stored a
        // position, or for a widget with no stored location.
        if (id == -1 && lat == Double.MIN_VALUE && lng == Double.MIN_VALUE) {
            remoteViews.setTextViewText(R.id.widgetFooter, "Location not available.");
            // Tapping the footer broadcasts APPWIDGET_UPDATE to WeatherWidgetProvider for this
            // widget only. Using appWidgetId as the request code keeps each widget's PendingIntent
            // separate, and FLAG_CANCEL_CURRENT replaces any earlier one.
            Intent updateWidgetIntent = new Intent(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            updateWidgetIntent.setClass(context, WeatherWidgetProvider.class);
            updateWidgetIntent.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { appWidgetId });
            remoteViews.setOnClickPendingIntent(R.id.widgetFooter, PendingIntent.getBroadcast(context, appWidgetId, updateWidgetIntent, PendingIntentFlags.flags() | PendingIntent.FLAG_CANCEL_CURRENT));
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            // This counts as success, so doWork reports Result.success even though no forecast was
            // shown.
            updated = true;
        } else {
            try {
                Log.d(TAG, "widget " + appWidgetId + ": retrieve forecast");
                remoteViews.setTextViewText(R.id.widgetLocation, locationName);
                remoteViews.setTextViewText(R.id.widgetFooter, "Updating...");
                Intent updateWidgetIntent = new Intent(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                updateWidgetIntent.setClass(context, WeatherWidgetProvider.class);
                updateWidgetIntent.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { appWidgetId });
                remoteViews.setOnClickPendingIntent(R.id.widgetFooter, PendingIntent.getBroadcast(context, appWidgetId, updateWidgetIntent, PendingIntentFlags.flags() | PendingIntent.FLAG_CANCEL_CURRENT));
                // This interim push lets the user see the name and "Updating..." while the
                // blocking geocode and forecast calls below run. The footer is overwritten before
                // the final push.
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

                ForecastRecord forecastRecord = null;
                // The point is reverse-geocoded again here. United States points go to
                // forecastClient plus a separate sun-times request, while others go to
                // forecastFetcher, which also takes the location name.
                if (LocationLookup.isUnitedStates(LocationLookup.reverseGeocode(context, lat, lng))) {
                    forecastRecord = forecastClient.fetchForecast(NoaaWeather.getUnitSystem(), lat, lng);

                    // Fetch sunrise/sunset; a record without periods has nowhere to put them
                    if (forecastRecord != null && !forecastRecord.weatherItems.isEmpty()) {
                        Pair<Long, Long> times = NetworkClients.getSunTimes(NoaaWeather.getHttpClient(), lat, lng, System.currentTimeMillis());
                        if (times != null) {
                            // Sun times are attached only to the first period, which is where the
                            // sunrise/sunset row reads them back.
                            forecastRecord.weatherItems.get(0).setSunriseTime(times.first);
                            forecastRecord.weatherItems.get(0).setSunsetTime(times.second);
                        }
                    }
                } else {
                    forecastRecord = forecastFetcher.fetchForecast(NoaaWeather.getUnitSystem(), locationName, lat, lng);
                }

                // A record counts as usable only when it has at least one forecast period.
                // Otherwise the footer shows "Update failed" and the method returns false.
                if (forecastRecord != null && forecastRecord.weatherItems != null && forecastRecord.weatherItems.size() > 0) {
                    Date updateTime = null;
                    if (forecastRecord.observationItem != null) {
                        updateTime = forecastRecord.observationItem.getCreationDate();
                    }

                    // A missing observation, or one whose creation date is the epoch (0), falls
                    // back to the first period's creation date for the footer timestamp.
                    if (updateTime == null || updateTime.getTime() == 0) {
                        updateTime = forecastRecord.weatherItems.get(0).getCreationDate();
                    }

                    remoteViews.setTextViewText(R.id.widgetFooter, TimeLayoutItem.dateToDateTimeShortString(updateTime, TimeZone.getDefault()));

                    // For a stored location, only hazards starting after the location's
                    // last-viewed hazard time are counted. For example, hazards starting at 100,
                    // 200 and 300 with a last-viewed time of 200 give 1. Without a stored
                    // location, every hazard counts.
                    int alertCount = 0;
                    if (forecastRecord.hazardItems != null) {
                        if (forecastLocation != null) {
                            for (HazardItem hazard : forecastRecord.hazardItems) {
                                if (hazard.getStartTime() > forecastLocation.getLastViewedHazardTime()) {
                                    ++alertCount;
                                }
                            }
                        } else {
                            alertCount = forecastRecord.hazardItems.size();
                        }
                    }

                    // The badge is hidden at zero, so "0" is set as text but never shown.
                    remoteViews.setViewVisibility(R.id.widgetAlertNumber, alertCount > 0 ? View.VISIBLE : View.GONE);
                    remoteViews.setTextViewText(R.id.widgetAlertNumber, Integer.toString(alertCount));

                    // weatherItemPosition walks periods 0 through 5 across rows 1 to 3, two per
                    // row. Row 2, column 1 therefore shows period 3, and the record must hold at
                    // least six periods.
                    int weatherItemPosition = 0;
                    for (int row = 1; row < forecastCellCount + 1; ++row) {
                        for (int col = 0; col < 2; ++col) {
                            String cellName = Integer.toString(row) + Integer.toString(col);
                            WeatherItem weatherItem = forecastRecord.weatherItems.get(weatherItemPosition);
                            // View ids are looked up by name, for example row 2, column 1 gives
                            // "widgetCell21Image". A name with no match resolves to 0.
                            int cellImageOrBitmapId = context.getResources().getIdentifier("widgetCell" + cellName + "Image", "id", context.getPackageName());
                            // The Glide future's get() blocks this worker thread until the icon is
                            // loaded and transformed.
                            if (weatherItem.getIconUrl() != null) {
                                try {
                                    Bitmap bitmap = Glide.with(context)
                                            .asBitmap()
                                            .load(weatherItem.getIconUrl())
                                            .transform(new RoundedCorners(context.getResources().getDimensionPixelOffset(R.dimen.forecast_icon_size)))
                                            .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                            .get();

                                    // Periods that carry a low temperature get the theme tint,
                                    // while those without one keep the icon's own colours.
                                    if (weatherItem.getLowTemperature() != Double.MIN_VALUE) {
                                        bitmap = tintBitmap(bitmap, tintColor);
                                    }

                                    remoteViews.setImageViewBitmap(cellImageOrBitmapId, bitmap);
                                } catch (InterruptedException | ExecutionException e) {
                                    Log.e(TAG, e.getMessage());
                                    // A failed or interrupted load shows the bundled sunny icon
                                    // instead of leaving the previous cycle's image.
                                    remoteViews.setImageViewResource(cellImageOrBitmapId, R.drawable.ic_sunny_widget);
                                }
                            } else {
                                remoteViews.setImageViewResource(cellImageOrBitmapId, R.drawable.ic_sunny_widget);
                            }

                            int cellDetailsId = context.getResources().getIdentifier("widgetCell" + cellName + "Details", "id", context.getPackageName());

                            String precipitationLabel = "";
                            // The precipitation line is added only above zero, and Locale.ROOT
                            // keeps the digits ASCII. For example, 40 becomes "\n40%".
                            if (weatherItem.getPrecipitationPercent() > 0) {
                                precipitationLabel = String.format(Locale.ROOT, "\n%d%%", weatherItem.getPrecipitationPercent());
                            }

                            // Without a low temperature a cell shows the weekday and AM/PM marker
                            // (for example "Tue PM") and one temperature. With one, it shows the
                            // weekday with up and down arrows for the high and low.
                            if (weatherItem.getLowTemperature() == Double.MIN_VALUE) {
                                remoteViews.setTextViewText(cellDetailsId,
                                        String.format("%s\n%s%s",
                                        new SimpleDateFormat("EEE a", Locale.US).format(weatherItem.getDate()),
                                        WeatherUnits.formatTemperature(weatherItem.getTemperature(), unitSystem),
                                        precipitationLabel));
                            } else {
                                remoteViews.setTextViewText(cellDetailsId,
                                        String.format("%s\n\u2191 %s\n\u2193 %s%s",
                                        new SimpleDateFormat("EEE", Locale.US).format(weatherItem.getDate()),
                                        WeatherUnits.formatTemperature(weatherItem.getTemperature(), unitSystem),
                                        WeatherUnits.formatTemperature(weatherItem.getLowTemperature(), unitSystem),
                                        precipitationLabel));
                            }

                            ++weatherItemPosition;
                        }
                    }

                    // Current weather conditions
                    WeatherItem observationItem = forecastRecord.observationItem;
                    // The observation cell reuses the forecast-cell icon logic but falls back to
                    // ic_unknown. Its text is only the current temperature.
                    if (observationItem != null) {
                        int observationCell00ImageId = context.getResources().getIdentifier("widgetCell00Image", "id", context.getPackageName());
                        if (observationItem.getIconUrl() != null) {
                            try {
                                Bitmap bitmap = Glide.with(context)
                                        .asBitmap()
                                        .load(observationItem.getIconUrl())
                                        .transform(new RoundedCorners(context.getResources().getDimensionPixelOffset(R.dimen.forecast_icon_size)))
                                        .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                        .get();

                                if (observationItem.getLowTemperature() != Double.MIN_VALUE) {
                                    bitmap = tintBitmap(bitmap, tintColor);
                                }

                                remoteViews.setImageViewBitmap(observationCell00ImageId, bitmap);
                            } catch (InterruptedException | ExecutionException e) {
                                Log.e(TAG, e.getMessage());
                                remoteViews.setImageViewResource(observationCell00ImageId, R.drawable.ic_unknown);
                            }
                        } else {
                            remoteViews.setImageViewResource(observationCell00ImageId, R.drawable.ic_unknown);
                        }

                        int observationCell00DetailsId = context.getResources().getIdentifier("widgetCell00Details", "id", context.getPackageName());
                        remoteViews.setTextViewText(observationCell00DetailsId, WeatherUnits.formatTemperature(observationItem.getTemperature(), unitSystem));

                        WeatherItem dayForecast = forecastRecord.weatherItems.get(0);
                        // The sunrise/sunset row appears only when the forecast cells are visible
                        // and sun times were attached to the first period. It sits inside the
                        // observation check, so a record without an observation leaves the
                        // container as the layout defines it.
                        if (forecastCellVisibility == View.VISIBLE && dayForecast.getSunriseTime() > 0) {
                            DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
                            // Times are formatted in the forecast period's time zone rather than
                            // the device's, so a remote location shows its local sunrise.
                            dateFormat.setTimeZone(dayForecast.getTimeZone());

                            remoteViews.setViewVisibility(R.id.sunriseSunsetContainer, View.VISIBLE);
                            remoteViews.setTextViewText(R.id.sunriseTimeText, dateFormat.format(new Date(dayForecast.getSunriseTime())));
                            remoteViews.setTextViewText(R.id.sunsetTimeText, dateFormat.format(new Date(dayForecast.getSunsetTime())));
                            // The sun icons are decoded from resources and tinted with the text
                            // colour, so they match the theme of the adjacent time labels.
                            remoteViews.setImageViewBitmap(R.id.sunriseIconImage, tintBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_sunrise_light), detailTextColor));
                            remoteViews.setImageViewBitmap(R.id.sunsetIconImage, tintBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_sunset_light), detailTextColor));
                        } else {
                            remoteViews.setViewVisibility(R.id.sunriseSunsetContainer, View.GONE);
                        }
                    }

                    updated = true;
                } else {
                    remoteViews.setTextViewText(R.id.widgetFooter, "Update failed");
                    updated = false;
                }
            } catch (SQLException e) {
                Logger.errorWithThrowable(TAG, e);
                remoteViews.setTextViewText(R.id.widgetFooter, "Update failed");
                updated = false;
            }
        }

        // This final push runs on every path, so the root tap target is always installed. The id
        // is -1 when no stored location was used. setData keeps the PendingIntent distinct per id,
        // as with the config intent above.
        Intent launchAppIntent = new Intent(context, NoaaWeatherActivity.class);
        launchAppIntent.putExtra("id", id);
        launchAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchAppIntent.setData(Uri.parse(launchAppIntent.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setOnClickPendingIntent(R.id.widgetRootLayout, PendingIntent.getActivity(context, 0, launchAppIntent, PendingIntentFlags.flags() | PendingIntent.FLAG_UPDATE_CURRENT));
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

        Log.d(TAG, "widget " + appWidgetId + ": end update");
        return updated;
    }

    @NonNull
    @Override
    public Result doWork() {
        // Missing keys default to 0, and a width or height of 0 makes updateWidget show every
        // cell.
        int appWidgetId = getInputData().getInt("app_widget_id", 0);
        int widgetWidth = getInputData().getInt("widget_width", 0);
        int widgetHeight = getInputData().getInt("widget_height", 0);

        boolean success = updateWidget(getApplicationContext(), appWidgetId, widgetWidth, widgetHeight);

        // A false result maps to Result.failure rather than retry, so WorkManager does not re-run
        // this attempt with backoff.
        return success ? Result.success() : Result.failure();
    }
}
