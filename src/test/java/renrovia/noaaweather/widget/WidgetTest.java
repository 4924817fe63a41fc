/*
 * Exercises the home-screen widget and shortcut flow with Robolectric's AppWidgetManager shadow. A
 * widget is created and configured by clicking a row in WidgetConfigActivity's list. Widget work
 * on one worker thread then fills it, and the tests wait for that by polling the widget's views
 * with Idle.until. Row 0 binds the widget to the current location and row 1 to the location the
 * test saved. A failed update, removing a widget and the shortcut picker are covered too.
 */
package renrovia.noaaweather.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.work.Configuration;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.concurrent.Executors;

import renrovia.noaaweather.NoaaWeather;
import renrovia.noaaweather.R;
import renrovia.noaaweather.data.ForecastLocation;
import support.App;
import support.Idle;
import support.Screens;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    @BeforeClass
    public static void server() {
        // Sets the server property before the application exists, once for the class.
        App.useServer();
    }

    /** Widget work runs on a worker thread, as WorkManager runs it. */
    @Before
    public void setUp() {
        // Unlike App.synchronousWork, nothing runs at enqueue time, so each check below must poll
        // until the views change.
        WorkManagerTestInitHelper.initializeTestWorkManager(context(),
                new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build());
        Screens.usPlace();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(context()));
    }

    private static int addWidget() {
        // Returns the new widget id, with the widget inflated from widget_layout.
        return widgets().createWidget(WeatherWidgetProvider.class, R.layout.widget_layout);
    }

    private static Activity configure(int widgetId, int row) {
        Activity activity = Robolectric.buildActivity(WidgetConfigActivity.class, new Intent(context(), WidgetConfigActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
        // The activity's list is the first child of the content view. The click passes that row's
        // own view, position and item id, as a real tap would.
        ListView list = (ListView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        // Configuring must end with RESULT_OK and hand the same widget id back to the host.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        return activity;
    }

    private static String text(int widgetId, int id) {
        // Reads a TextView's text from the view Robolectric holds for the widget's latest update.
        return String.valueOf(((TextView) widgets().getViewFor(widgetId).findViewById(id)).getText());
    }

    private static void updated(int widgetId, String footer) {
        // Waits, within Idle's 15 seconds, until the footer shows exactly this text.
        Idle.until(() -> text(widgetId, R.id.widgetFooter).equals(footer));
    }

    @Test
    public void aWidgetBoundToASavedLocation() {
        ForecastLocation city = new ForecastLocation("Denver", 39.7392, -104.9903);
        city.save(context());
        int widgetId = addWidget();
        configure(widgetId, 1);
        // Choosing the row must store the widget id on the saved location.
        assertEquals(widgetId, ForecastLocation.findById(city.getId()).getWidgetId());
        // Waits for the first update to fill cell 00 with a temperature before checking the other
        // views.
        Idle.until(() -> text(widgetId, R.id.widgetCell00Details).endsWith("° F"));
        assertEquals("Denver", text(widgetId, R.id.widgetLocation));
        assertTrue(text(widgetId, R.id.widgetCell00Details).endsWith("° F"));
        assertTrue(text(widgetId, R.id.widgetCell10Details).contains("° F"));
        assertEquals(View.VISIBLE, widgets().getViewFor(widgetId).findViewById(R.id.sunriseSunsetContainer).getVisibility());
        // Clicking the root opens the app for this location, found in the next started activity's
        // id extra.
        widgets().getViewFor(widgetId).findViewById(R.id.widgetRootLayout).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals((long) city.getId(), open.getLongExtra("id", 0));
    }

    @Test
    public void aCurrentLocationWidget() {
        int widgetId = addWidget();
        configure(widgetId, 0);
        assertEquals(widgetId, NoaaWeather.preferences.getInt("current_location_widget", -1));
        // Before any location fix, the update can only report that no location is available.
        updated(widgetId, "Location not available.");

        Screens.fix(39.7392, -104.9903);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        WeatherWidgetJob.scheduleUpdates(context(), widgetId, 300, 200);
        // The name is built from the fix: 39.7392 rounded to two places gives the 39.74N prefix.
        Idle.until(() -> text(widgetId, R.id.widgetLocation).startsWith("Area 39.74N"));
    }

    @Test
    public void aFailedFetchAndRemovingTheWidget() {
        ForecastLocation offshore = new ForecastLocation("Offshore", 20.0, -130.0);
        offshore.save(context());
        int widgetId = addWidget();
        configure(widgetId, 1);
        // The fetch for this point does not succeed, so the footer must read Update failed.
        updated(widgetId, "Update failed");

        // the host tells the provider the widget was removed
        context().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(context(), WeatherWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        // Waits while the deletion broadcast is handled, until the location's widget id is reset
        // to -1.
        Idle.until(() -> ForecastLocation.findById(offshore.getId()).getWidgetId() == -1);
        assertEquals(-1, ForecastLocation.findById(offshore.getId()).getWidgetId());
    }

    @Test
    public void theShortcutPickerReturnsAShortcutToALocation() {
        ForecastLocation city = new ForecastLocation("Denver", 39.7392, -104.9903);
        city.save(context());
        // Launched with ACTION_CREATE_SHORTCUT, the picker's row 0 is Denver, the only location
        // saved.
        Activity picker = Robolectric.buildActivity(ShortcutActivity.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        ListView list = (ListView) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("Denver", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The shortcut's intent opens the app with Denver's id in the long extra id.
        Intent open = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals((long) city.getId(), open.getLongExtra("id", 0));
        assertNotNull(ShortcutManagerCompat.class);
    }
}
