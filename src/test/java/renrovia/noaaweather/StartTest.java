/*
 * Checks the first launch: the launcher intent brings the main activity to RESUMED with a
 * disclaimer dialog on top. Accepting it records the agreement in preferences, closes the dialog
 * and shows the map fragment. findMapView searches the fragment's view tree for the map view.
 */
package renrovia.noaaweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;

import com.google.android.gms.maps.MapView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.weather.map.LocationFragment;
import support.App;
import support.Idle;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @BeforeClass
    public static void server() {
        // Runs once before the class's tests.
        App.useServer();
    }

    @Before
    public void work() {
        // Set before each test so work started by the activity completes within the test.
        App.synchronousWork();
    }

    @Test
    public void launcherShowsTheDisclaimerThenTheMap() {
        ActivityController<NoaaWeatherActivity> controller = App.start(App.launcherIntent());
        NoaaWeatherActivity activity = controller.get();
        // The activity is fully resumed while the disclaimer is still showing over it.
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((android.widget.TextView) dialog.findViewById(R.id.title)).getText().toString().contains("National Weather Service"));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's effects settle before the preference and fragment are read.
        Idle.until(() -> true);

        assertTrue(NoaaWeather.preferences.getBoolean("agreed", false));
        assertFalse(dialog.isShowing());
        // The map fragment is looked up by its "location" tag, and must be attached, visible and
        // hold a map view.
        LocationFragment map = (LocationFragment) activity.getSupportFragmentManager().findFragmentByTag("location");
        assertNotNull(map);
        assertTrue(map.isVisible());
        assertNotNull(findMapView(map.getView()));
    }

    /**
     * A depth-first search that returns the first MapView in child order. A null view is neither a
     * MapView nor a ViewGroup, so it yields null, as does a tree with no map.
     */
    static MapView findMapView(android.view.View view) {
        if (view instanceof MapView) return (MapView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                MapView found = findMapView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
