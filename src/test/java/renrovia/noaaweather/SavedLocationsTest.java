/*
 * Exercises the saved-locations screen and its links to the main screen: listing, picking,
 * renaming and removing rows, account sync, and the delete-all path. Locations are stored with
 * ForecastLocation.save before a screen is opened, and openList forces a layout so rows can be
 * read by position. Each test starts from synchronous work and a US place, and ends by signing out
 * and closing every screen, so no signed-in listener or open activity carries into the next test.
 * Idle.until is given the condition a later assert reads.
 */
package renrovia.noaaweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import renrovia.noaaweather.data.ForecastLocation;
import renrovia.noaaweather.view.SavedLocationView;
import support.App;
import support.Idle;
import support.Screens;

@RunWith(RobolectricTestRunner.class)
public class SavedLocationsTest {
    @BeforeClass
    public static void server() {
        // Runs once for the whole class, before any test method.
        App.useServer();
    }

    @Before
    public void setUp() {
        // Set again before every test, ahead of any screen being built.
        App.synchronousWork();
        Screens.usPlace();
    }

    /** Signed-in screens stop listening to the synced locations, as they do on sign-out. */
    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
        // The condition already holds; it is called here, as in later steps, where the effect has
        // no single value to poll.
        Idle.until(() -> true);
        App.closeAll();
    }

    /**
     * Every location saved here shares one point, so the observation lookup in the first test uses
     * these same coordinates.
     */
    private static ForecastLocation saved(String name) {
        ForecastLocation location = new ForecastLocation(name, 39.7392, -104.9903);
        location.save(RuntimeEnvironment.getApplication());
        return location;
    }

    private static SavedLocationsActivity openList() {
        SavedLocationsActivity activity = Robolectric.buildActivity(SavedLocationsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.locationList);
        // Without a measure and a layout the RecyclerView has no child views, and
        // findViewByPosition in row would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return activity;
    }

    /**
     * Row 0 is the current-location row and saved locations follow from position 1, as the first
     * test asserts. The result is null for a position not laid out.
     */
    private static SavedLocationView row(SavedLocationsActivity activity, int position) {
        return (SavedLocationView) ((RecyclerView) activity.findViewById(R.id.locationList)).getLayoutManager().findViewByPosition(position);
    }

    /**
     * Feeds a successful sign-in result straight into the activity instead of opening the account
     * picker. It then waits until the app exposes a location node, which later steps read and
     * write.
     */
    private static void signIn(NoaaWeatherActivity activity) {
        GoogleSignInAccount account = GoogleSignInAccount.fromAccount(new Account("ann@example.com", "com.google"));
        activity.onActivityResult(9002, android.app.Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        Idle.until(() -> NoaaWeather.getLocationFirebase() != null);
    }

    @Test
    public void listShowsTheCurrentLocationThenSavedOnesWithConditions() {
        saved("Denver");
        // No fix has been set yet, so row 0 keeps its GPS label and a GPS-failed toast is shown.
        SavedLocationsActivity noFix = openList();
        assertEquals(activityString(R.string.gpsLocation), ((TextView) row(noFix, 0).findViewById(R.id.locationNameView)).getText().toString());
        assertEquals(activityString(R.string.gps_failed), ShadowToast.getTextOfLatestToast());

        // A second list is opened after the fix is set, so its rows are built with a known
        // position.
        Screens.fix(40.0, -105.0);
        SavedLocationsActivity activity = openList();
        TextView temperature = row(activity, 1).findViewById(R.id.locationTemperature);
        // A temperature ending in "° F" shows that conditions were loaded for row 1. The
        // observation is then expected in the cache under the saved coordinates.
        Idle.until(() -> temperature.getText().toString().endsWith("° F"));
        assertEquals("Denver", ((TextView) row(activity, 1).findViewById(R.id.locationNameView)).getText().toString());
        assertNotNull(NoaaWeather.getCacheDatabase().getObservation(39.7392, -104.9903));
    }

    private static String activityString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void pickingARowReturnsItsIdAndTheMainScreenShowsIt() {
        ForecastLocation denver = saved("Denver");
        SavedLocationsActivity activity = openList();
        row(activity, 1).performClick();
        // A click on a saved row sets result code 100 and puts the location id in the "id" extra.
        assertEquals(100, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals((long) denver.getId(), result.getLongExtra("id", 0));

        NoaaWeatherActivity main = Screens.main();
        // The result is passed in before onResume, in the order the platform uses on return, and
        // the forecast fragment then carries that id.
        main.onActivityResult(100, 100, result);
        main.onResume();
        assertEquals((long) denver.getId(), ((BaseForecastFragment) Screens.shown(main, "forecast")).getLocationId());
    }

    @Test
    public void editAndRemoveRows() {
        ForecastLocation denver = saved("Denver");
        ForecastLocation archived = saved("Archive");
        archived.setArchive(true);
        // The archive flag is set after the first save, so a second save stores it.
        archived.save(RuntimeEnvironment.getApplication());
        SavedLocationsActivity activity = openList();
        // Renaming has two steps: opening the editor, then entering text for the same id.
        activity.onEditLocation(denver.getId());
        Idle.until(() -> true);
        activity.onTextEntered(denver.getId(), "Home");
        assertEquals("Home", ForecastLocation.findById(denver.getId()).getName());

        // A location without archiving is removed at once.
        activity.onRemoveLocation(denver.getId());
        assertNull(ForecastLocation.findById(denver.getId()));
        activity.onRemoveLocation(archived.getId());
        // An archived location first raises a confirmation; it is still stored until the positive
        // button is clicked, and the removal finishes later, so the test waits for it.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(ForecastLocation.findById(archived.getId()));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Idle.until(() -> ForecastLocation.findById(archived.getId()) == null);
    }

    @Test
    public void signInSyncAndSignOut() {
        ForecastLocation local = saved("Denver");
        NoaaWeatherActivity activity = Screens.main();
        signIn(activity);
        // Sign-in stores the account email in preferences. The drawer keeps a "Sign In" row, which
        // is tapped at the end to sign out.
        assertEquals("ann@example.com", NoaaWeather.preferences.getString("email_address", null));
        assertTrue(Screens.hasDrawerRow(activity, "Sign In"));
        DatabaseReference node = NoaaWeather.getLocationFirebase();
        // the listener merges: the unsynced location is uploaded with a push key
        Idle.until(() -> ForecastLocation.findById(local.getId()).getFirebaseId() != null);
        String key = ForecastLocation.findById(local.getId()).getFirebaseId();

        // another device adds a location
        Map<String, Object> remote = new HashMap<>(new ForecastLocation("Boulder", 40.015, -105.27).toMap());
        // Writing a bare map under a new key stands for another device. The listener turns it into
        // a local location found by that key.
        node.child("remote1").setValue(remote);
        Idle.until(() -> ForecastLocation.findByFirebaseId("remote1") != null);
        assertTrue(Screens.hasDrawerRow(activity, "Boulder"));
        // a renamed location is written to the user's node
        ForecastLocation denver = ForecastLocation.findById(local.getId());
        denver.setName("Home");
        denver.save(activity);
        Idle.until(() -> true);
        // node.child(key).get() gives a Task, and Tasks.forResult wraps it in a completed one. The
        // first getResult returns the inner task and the second its DataSnapshot, whose value must
        // contain the new name.
        assertTrue(String.valueOf(com.google.android.gms.tasks.Tasks.forResult(node.child(key).get()).getResult().getResult().getValue()).contains("Home"));

        // Signing out drops the node and removes locations that came only from the remote, along
        // with their drawer rows.
        Screens.tapDrawer(activity, "Sign In");
        assertNull(NoaaWeather.getLocationFirebase());
        assertNull(ForecastLocation.findByFirebaseId("remote1"));
        assertTrue(!Screens.hasDrawerRow(activity, "Boulder"));
    }

    @Test
    public void deleteAllSignsOutAndFailedSignInGoesTheSignedOutWay() {
        // Marks the disclaimer as accepted, as its positive button does in StartTest, before a
        // launcher start.
        NoaaWeather.preferences.edit().putBoolean("agreed", true).apply();
        org.robolectric.android.controller.ActivityController<NoaaWeatherActivity> main = App.start(App.launcherIntent());
        signIn(main.get());
        saved("Denver");
        // the main screen goes to the background under the saved locations screen
        main.pause().stop();
        SavedLocationsActivity activity = openList();
        // A fake menu is built and prepared by hand, so the enabled state of delete-all can be
        // read.
        android.view.Menu menu = new org.robolectric.fakes.RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menuItemDeleteAll).isEnabled());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menuItemDeleteAll));
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming delete-all finishes the screen, empties every stored location and signs the
        // Firebase user out.
        Idle.until(activity::isFinishing);
        assertTrue(ForecastLocation.listAll().isEmpty());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        NoaaWeatherActivity again = Screens.main();
        // A cancelled sign-in result leaves the activity with no current user.
        again.onActivityResult(9002, android.app.Activity.RESULT_CANCELED, new Intent());
        assertNull(again.getCurrentUser());
    }
}
