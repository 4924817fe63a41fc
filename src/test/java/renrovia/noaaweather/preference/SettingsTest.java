/*
 * Drives the settings screen in Robolectric against the local WeatherServer. Each preference must
 * show its stored or default value, and the ad preference hides when is_purchased is true. Changed
 * values reach NoaaWeather at once and show on the main screen after it restarts. The server
 * property is set once per class and WorkManager is made synchronous before each test, so enqueued
 * work can be checked straight after the call that enqueues it.
 */
package renrovia.noaaweather.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.SwitchPreferenceCompat;
import androidx.work.WorkManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import renrovia.noaaweather.NoaaWeather;
import renrovia.noaaweather.NoaaWeatherActivity;
import renrovia.noaaweather.R;
import renrovia.noaaweather.SavedLocationsActivity;
import settings.SettingsFragment;
import support.App;
import support.Idle;
import support.Screens;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * App.useServer must run before Robolectric creates the application, so the app has the server
     * address from its start.
     */
    @BeforeClass
    public static void server() {
        App.useServer();
    }

    @Before
    public void setUp() {
        App.synchronousWork();
        Screens.usPlace();
    }

    /**
     * Builds SettingsActivity to RESUMED with the is_purchased extra and checks that its action
     * bar shows the settings title. It then returns the fragment held in settings_container.
     */
    private static SettingsFragment open(boolean purchased) {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("is_purchased", purchased)).setup().get();
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(activity.getString(R.string.menu_settings), activity.getSupportActionBar().getTitle().toString());
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    @Test
    public void everyPreferenceShowsItsStoredValue() {
        // apply stores these values before the screen opens, so the list and switches below must
        // show them rather than their defaults.
        NoaaWeather.preferences.edit().putString("units", "1").putBoolean("alerts", true).apply();
        SettingsFragment settings = open(false);
        assertEquals("1", ((ListPreference) settings.findPreference("units")).getValue());
        // layout_size and theme are not stored by this test, so Auto and day are the values the
        // screen shows when nothing is stored.
        assertEquals("Auto", ((ListPreference) settings.findPreference("layout_size")).getValue());
        assertEquals("day", ((ListPreference) settings.findPreference("theme")).getValue());
        assertTrue(((SwitchPreferenceCompat) settings.findPreference("alerts")).isChecked());
        assertEquals(6, ((MultiSelectListPreference) settings.findPreference(settings.getString(R.string.pref_key_alert_filter))).getValues().size());
        assertTrue(((SwitchPreferenceCompat) settings.findPreference("alertvibrate")).isChecked());
        assertEquals(settings.getString(R.string.pref_alert_notification_default),
                ((ListPreference) settings.findPreference(settings.getString(R.string.pref_key_alert_sound))).getValue());
        assertFalse(((SwitchPreferenceCompat) settings.findPreference("current_notification")).isChecked());
        assertTrue(((SwitchPreferenceCompat) settings.findPreference(settings.getString(R.string.notifyNewAlerts))).isChecked());
        // The same preference key is visible when is_purchased is false and hidden when it is
        // true.
        assertTrue(settings.findPreference(settings.getString(R.string.personalizedAdPreference)).isVisible());
        assertFalse(open(true).findPreference(settings.getString(R.string.personalizedAdPreference)).isVisible());
    }

    @Test
    public void changesTakeEffectOnTheRestartedMainScreen() throws Exception {
        SettingsFragment settings = open(false);
        ((ListPreference) settings.findPreference("layout_size")).setValue("Large");
        ((ListPreference) settings.findPreference("units")).setValue("1");
        ((ListPreference) settings.findPreference("theme")).setValue("night");
        ((SwitchPreferenceCompat) settings.findPreference("current_notification")).setChecked(true);
        // Setting values through the preference objects stores them, so NoaaWeather reads unit
        // system 1 and a non-day theme without any restart.
        assertEquals(1, NoaaWeather.getUnitSystem());
        assertFalse(NoaaWeather.isDayTheme());

        NoaaWeatherActivity main = Screens.main();
        // Given these codes, main must start a fresh NoaaWeatherActivity; Screens.main then builds
        // the restarted activity from that captured intent.
        main.onActivityResult(200, 0, null);
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(NoaaWeatherActivity.class.getName(), restart.getComponent().getClassName());
        NoaaWeatherActivity restarted = Screens.main(restart);
        assertTrue(restarted.twoPane);
        Screens.grantLocation();
        // A grant result of 0 is PackageManager.PERMISSION_GRANTED. With the current_notification
        // switch on, granting fine location must enqueue that unique work, which get() reads from
        // WorkManager's future.
        restarted.onRequestPermissionsResult(200, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, new int[]{0});
        assertFalse(WorkManager.getInstance(restarted).getWorkInfosForUniqueWork("current_notification").get().isEmpty());
    }

    @Test
    public void settingsAndSavedLocationsBothOpenWithTheirBars() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertNotNull(settings.getSupportActionBar());
        // Selecting the home item must finish the settings activity.
        settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(settings.isFinishing());
        SavedLocationsActivity saved = Robolectric.buildActivity(SavedLocationsActivity.class).setup().get();
        assertEquals(saved.getString(R.string.your_locations), saved.getSupportActionBar().getTitle().toString());
        // The condition is true at once, so Idle.until skips its loop and only drains the main
        // looper once.
        Idle.until(() -> true);
    }
}
