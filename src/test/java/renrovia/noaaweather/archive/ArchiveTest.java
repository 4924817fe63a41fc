/*
 * Tests the archive screen against locations that look synced for a signed-in user. synced stores
 * a location locally and writes its map under users/<user>/locations/<firebaseId>, and archived
 * writes forecast entries under users/<user>/archive/<firebaseId>/<key>. open builds the screen
 * for a location id and waits until it either finishes or hides its progress view. Each test uses
 * its own user key, so entries written by one test are never found under another's path.
 */
package renrovia.noaaweather.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import renrovia.noaaweather.BaseForecastFragment;
import renrovia.noaaweather.NoaaWeather;
import renrovia.noaaweather.NoaaWeatherActivity;
import renrovia.noaaweather.R;
import renrovia.noaaweather.data.ForecastLocation;
import support.App;
import support.Idle;
import support.Screens;

@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {
    @BeforeClass
    public static void server() {
        // Runs once before any test in the class.
        App.useServer();
    }

    @Before
    public void setUp() {
        App.synchronousWork();
        // Run before every test, so each one starts with synchronous work and a US place.
        Screens.usPlace();
    }

    /** A saved, synced location of a signed-in user; the server archives under its firebase id. */
    private static ForecastLocation synced(String user, String firebaseId, boolean archive) {
        // The user key is set before the save and the remote write, which both concern this user.
        NoaaWeather.setLocationKey(user);
        ForecastLocation location = new ForecastLocation("Denver", 39.7392, -104.9903);
        location.setFirebaseId(firebaseId);
        location.setArchive(archive);
        location.save(RuntimeEnvironment.getApplication(), false);
        // The same map is stored remotely under the user's locations node, keyed by the firebase
        // id given.
        FirebaseDatabase.getInstance().getReference("users").child(user).child("locations").child(firebaseId).setValue(location.toMap());
        return location;
    }

    /**
     * Writes one archived forecast with a name, a text built from that name, a timestamp in
     * milliseconds and a fixed temperature. The key only separates entries under the same
     * location.
     */
    private static void archived(String user, String firebaseId, String key, String name, long date) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("name", name);
        entry.put("forecast", name + " was sunny.");
        entry.put("date", date);
        entry.put("temperature", 60L);
        FirebaseDatabase.getInstance().getReference("users").child(user).child("archive").child(firebaseId).child(key).setValue(entry);
    }

    private static ActivityController<ArchiveForecastActivity> open(ForecastLocation location) {
        ActivityController<ArchiveForecastActivity> controller = Robolectric.buildActivity(ArchiveForecastActivity.class,
                ArchiveForecastActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), location.getId())).setup();
        // The wait ends on either outcome: a deleted location finishes the screen, while a loaded
        // one hides the progress view.
        Idle.until(() -> controller.get().isFinishing() || controller.get().findViewById(R.id.progress).getVisibility() == View.GONE);
        return controller;
    }

    @Test
    public void archivedForecastsOfASavedLocation() {
        long now = System.currentTimeMillis();
        ForecastLocation location = synced("archive-user-1", "fb1", true);
        // 86400_000 ms is one day, so "Monday" is three days old and "Tuesday" two days old.
        archived("archive-user-1", "fb1", "a", "Monday", now - 3 * 86400_000L);
        archived("archive-user-1", "fb1", "b", "Tuesday", now - 2 * 86400_000L);
        ArchiveForecastActivity activity = open(location).get();
        assertEquals("Denver", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        assertEquals(2, recycler.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_state).getVisibility());
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        // The newer entry, "Tuesday", comes first, so entries are listed newest first.
        assertTrue(((TextView) recycler.getLayoutManager().findViewByPosition(0).findViewById(R.id.archive_date)).getText().toString().startsWith("Tuesday"));

        // A second location with archiving off and no entries shows the archiving-disabled empty
        // text.
        ForecastLocation empty = synced("archive-user-1", "fb2", false);
        ArchiveForecastActivity none = open(empty).get();
        TextView state = none.findViewById(R.id.empty_state);
        assertEquals(none.getString(R.string.empty_archive_disabled), state.getText().toString());
    }

    @Test
    public void theMenuTurnsArchivingOnAndOff() {
        ForecastLocation location = synced("archive-user-2", "fb3", false);
        ArchiveForecastActivity activity = open(location).get();
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        // The checked state of the menu item follows the location's archive flag, which starts off
        // here.
        assertFalse(menu.findItem(R.id.action_enabled).isChecked());
        // Selecting the item turns archiving on for the stored location, checks the item and
        // switches the empty text to the enabled wording.
        activity.onOptionsItemSelected(menu.findItem(R.id.action_enabled));
        assertTrue(ForecastLocation.findById(location.getId()).isArchive());
        assertTrue(menu.findItem(R.id.action_enabled).isChecked());
        assertEquals(activity.getString(R.string.empty_archive_enabled), ((TextView) activity.findViewById(R.id.empty_state)).getText().toString());
    }

    @Test
    public void aDeletedLocationClosesTheScreen() {
        ForecastLocation location = synced("archive-user-3", "fb4", true);
        // Deleted before the screen opens, so the id no longer resolves.
        location.delete(RuntimeEnvironment.getApplication(), false);
        ArchiveForecastActivity activity = open(location).get();
        // The screen finishes itself and shows the deleted-forecast toast.
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.toast_forecast_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theForecastScreenOpensTheArchiveOfASyncedLocation() {
        ForecastLocation location = synced("archive-user-4", "fb5", true);
        NoaaWeatherActivity main = Screens.main();
        // Opens the forecast for the synced location on the main screen.
        main.showForecastById(location.getId());
        BaseForecastFragment forecast = Screens.shown(main, "forecast");
        // The delete action becoming visible marks the forecast as loaded before the menu is
        // built.
        Idle.until(() -> forecast.getView().findViewById(R.id.action_delete).getVisibility() == View.VISIBLE);
        Menu menu = new RoboMenu(main);
        forecast.onCreateOptionsMenu(menu, main.getMenuInflater());
        forecast.onPrepareOptionsMenu(menu);
        // The archive action is visible for this synced, archived location, and selecting it
        // starts the archive screen with the location id in "forecast_location_id".
        assertTrue(menu.findItem(R.id.action_archive).isVisible());
        forecast.onOptionsItemSelected(new RoboMenuItem(R.id.action_archive));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ArchiveForecastActivity.class.getName(), started.getComponent().getClassName());
        assertEquals((long) location.getId(), started.getLongExtra("forecast_location_id", 0));
    }
}
