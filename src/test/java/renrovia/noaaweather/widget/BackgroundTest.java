/*
 * Runs the app's background notification jobs against a point whose forecast carries a Wind
 * Advisory: hazard alerts, the ongoing current-conditions notification and the boot receiver. It
 * checks the notifications they post through Robolectric's NotificationManager shadow and the
 * unique work they leave in WorkManager. The point is fetched once per class, and each test starts
 * from a synchronous WorkManager. inBackground is used where the work must run off the main thread
 * while the main looper keeps turning.
 */
package renrovia.noaaweather.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.work.WorkManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashSet;

import renrovia.noaaweather.NoaaWeather;
import renrovia.noaaweather.R;
import renrovia.noaaweather.data.ForecastLocation;
import support.App;
import support.Screens;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    /** A US point whose stand-in forecast has a Wind Advisory. */
    private static double lat, lon;

    @BeforeClass
    public static void server() {
        // The server property must be set before the application exists; the alert point is then
        // read once and shared by every test.
        App.useServer();
        double[] point = Screens.alertPoint("Wind Advisory");
        lat = point[0];
        lon = point[1];
    }

    @Before
    public void setUp() {
        App.synchronousWork();
        Screens.usPlace();
    }

    /** Work runs on a worker thread, as WorkManager runs it; the main looper goes on meanwhile. */
    static void inBackground(Runnable work) {
        Thread thread = new Thread(work);
        thread.start();
        // Idle.until keeps turning the main looper while the thread runs, so anything the thread
        // posts there gets handled. It fails after 15 seconds if the thread never ends.
        support.Idle.until(() -> !thread.isAlive());
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void hazardAlertsNotifyNewHazardsOfAlertedLocations() {
        ForecastLocation location = new ForecastLocation("Ranch", lat, lon);
        location.setAlert(true);
        location.save(context());
        // With the synchronous executor from setUp, the enqueued work has already run by the time
        // scheduleWork returns, so its notification can be read at once.
        AlertService.scheduleWork();
        // Alert notifications use the tag alert_notification, with the location's id as their int
        // id.
        Notification alert = shadowOf(notifications()).getNotification("alert_notification", location.getId().intValue());
        assertNotNull(alert);
        assertEquals("alert_notification", alert.getChannelId());
        assertEquals("Ranch", alert.extras.getString(NotificationCompat.EXTRA_TITLE));
        // Either the text names the hazard or it ends with new alerts; both are accepted.
        assertTrue(String.valueOf(alert.extras.getCharSequence(NotificationCompat.EXTRA_TEXT)).contains("Wind Advisory")
                || String.valueOf(alert.extras.getCharSequence(NotificationCompat.EXTRA_TEXT)).endsWith("new alerts"));
        Intent open = shadowOf(alert.contentIntent).getSavedIntent();
        // Tapping the notification opens the app with the location's id in the long extra id.
        assertEquals((long) location.getId(), open.getLongExtra("id", 0));

        // a hazard already notified, or filtered out, gives no new notification
        notifications().cancelAll();
        // The same Wind Advisory goes through the work again, now already notified, so no
        // notification may appear.
        AlertService.scheduleOneTimeWork();
        assertNull(shadowOf(notifications()).getNotification("alert_notification", location.getId().intValue()));
        // Clears the cached hazards for the point and stores an empty alert filter set. The run
        // after this may post nothing, or only a text without Wind Advisory.
        NoaaWeather.getCacheDatabase().replaceHazardItems(lat, lon, Collections.emptyList());
        NoaaWeather.preferences.edit().putStringSet(context().getString(R.string.pref_key_alert_filter), new HashSet<>()).apply();
        AlertService.scheduleOneTimeWork();
        Notification filtered = shadowOf(notifications()).getNotification("alert_notification", location.getId().intValue());
        assertTrue(filtered == null || !String.valueOf(filtered.extras.getCharSequence(NotificationCompat.EXTRA_TEXT)).contains("Wind Advisory"));

        AlertService.cancelWork();
    }

    @Test
    public void currentConditionsNotificationWithRefreshAndTheCurrentLocation() throws Exception {
        // putFloat narrows the doubles to float, the type these last-location keys are stored as.
        NoaaWeather.preferences.edit().putBoolean("current_notification", true)
                .putFloat("notification_last_lat", (float) lat).putFloat("notification_last_lon", (float) lon).apply();
        inBackground(CurrentConditionsService::scheduleOnce);
        Notification current = shadowOf(notifications()).getNotification("current_notification", 0);
        assertNotNull(current);
        assertEquals("current_notification", current.getChannelId());
        // The current-conditions notification must be ongoing, so its FLAG_ONGOING_EVENT bit is
        // set.
        assertTrue((current.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue(current.extras.getString(NotificationCompat.EXTRA_TITLE).startsWith("Area"));
        assertTrue(String.valueOf(current.extras.getCharSequence(NotificationCompat.EXTRA_TEXT)).contains("° F"));
        assertNotNull(current.getSmallIcon());
        // The first action carries the refresh icon. The content intent's id of -1 stands for the
        // current location, the same id its alert notification uses below.
        assertEquals(R.drawable.ic_refresh_white_24dp, current.actions[0].getIcon().getResId());
        assertEquals(-1L, shadowOf(current.contentIntent).getSavedIntent().getLongExtra("id", 0));
        // alerts for the current location go with it while notifyNewAlerts is on
        assertNotNull(shadowOf(notifications()).getNotification("alert_notification", -1));

        // the Refresh action runs the work once more
        notifications().cancelAll();
        // Any intent makes the receiver run the work once more, here on a separate thread.
        inBackground(() -> new CurrentConditionsBroadcastReceiver().onReceive(context(), new Intent()));
        assertNotNull(shadowOf(notifications()).getNotification("current_notification", 0));

        // turned off: no more work, and the notification goes
        CurrentConditionsService.cancelWork(context());
        // cancelWork must also remove the notification already shown, not only stop future runs.
        assertNull(shadowOf(notifications()).getNotification("current_notification", 0));
    }

    @Test
    public void bootSchedulesTheWorkTheSettingsAskFor() throws Exception {
        NoaaWeather.preferences.edit().putBoolean("alerts", true).putBoolean("current_notification", false).apply();
        // With alerts on and current_notification off, the boot receiver must enqueue the alert
        // unique work and not the current-conditions work.
        new BootReceiver().onReceive(context(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        WorkManager work = WorkManager.getInstance(context());
        assertFalse(work.getWorkInfosForUniqueWork("alert_notification").get().isEmpty());
        assertTrue(work.getWorkInfosForUniqueWork("current_notification").get().isEmpty());
    }
}
