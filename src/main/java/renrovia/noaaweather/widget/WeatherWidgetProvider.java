/*
 * Handles the widget's system broadcasts. On each update or size change, a widget's updates are
 * scheduled with its minimum size. On deletion they are cancelled and the widget is detached from
 * what it showed. The configuration screen calls unbind and then schedule.
 */
package renrovia.noaaweather.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import renrovia.noaaweather.NoaaWeather;
import renrovia.noaaweather.data.ForecastLocation;

/**
 * The home-screen widget: each widget's updates run as WeatherWidgetJob work, sized to the widget.
 */
public class WeatherWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        // Each widget gets its own schedule, sized by its own options.
        for (int appWidgetId : appWidgetIds) {
            schedule(context, manager, appWidgetId);
        }
        // Pending work keeps WorkManager's receivers enabled; without any, their disabling would
        // trigger another widget update.
        WorkManager.getInstance(context).enqueueUniqueWork("widget_keep_alive", ExistingWorkPolicy.KEEP,
                new OneTimeWorkRequest.Builder(DummyWorker.class).setInitialDelay(3650, TimeUnit.DAYS).build());
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager manager, int appWidgetId, Bundle options) {
        schedule(context, manager, appWidgetId);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // Updates are cancelled per widget id, so other widgets keep their schedules.
            WeatherWidgetJob.cancelUpdates(context, appWidgetId);
            unbind(context, appWidgetId);
        }
    }

    /** The widget shows no saved location and not the current location any more. */
    static void unbind(Context context, int appWidgetId) {
        // A widget is bound either to a saved location, through its widget id, or to the current
        // location, through a preference. Both are cleared here, with -1 marking no widget.
        ForecastLocation location = ForecastLocation.findByWidgetId(appWidgetId);
        if (location != null) {
            location.setWidgetId(-1);
            location.save(context, false);
        }
        // The preference holds a single widget id, so it is removed only when it names this widget
        // and another widget's binding stays.
        if (NoaaWeather.preferences.getInt("current_location_widget", -1) == appWidgetId) {
            NoaaWeather.preferences.edit().remove("current_location_widget").apply();
        }
    }

    static void schedule(Context context, AppWidgetManager manager, int appWidgetId) {
        Bundle options = manager.getAppWidgetOptions(appWidgetId);
        // Sizes are the minimum width and height in dp that the host reports; a missing option
        // reads as 0.
        WeatherWidgetJob.scheduleUpdates(context, appWidgetId, options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH),
                options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT));
    }
}
