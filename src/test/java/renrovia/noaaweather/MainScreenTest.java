/*
 * Exercises the main activity under Robolectric. It covers panes chosen by layout size, Back with
 * the drawer, the first-run disclaimer, drawer rows, current location, search, links, new-task
 * intents, shortcuts, place search results, the rate dialog, permission results, restoring the
 * shown forecast and ads. App.useServer runs once for the class, and setUp calls
 * App.synchronousWork and Screens.usPlace before each test. saved stores a location and newTask
 * aims an intent at NoaaWeatherActivity; many tests build on both.
 */
package renrovia.noaaweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.forecast.PurchaseVerifier;
import app.tide.TideFragment;
import renrovia.noaaweather.data.ForecastLocation;
import renrovia.noaaweather.preference.SettingsActivity;
import support.App;
import support.Idle;
import support.Screens;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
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
     * Every saved location gets the same Denver coordinates, so tests tell rows apart by name or
     * id. A station id gives a row that opens a tide chart, while null gives a plain forecast row.
     */
    private static ForecastLocation saved(String name, String station) {
        ForecastLocation location = new ForecastLocation(name, 39.7392, -104.9903);
        location.setTideStationId(station);
        location.save(RuntimeEnvironment.getApplication());
        return location;
    }

    private static Intent newTask(Intent intent) {
        // Targets NoaaWeatherActivity by package and class name and adds FLAG_ACTIVITY_NEW_TASK,
        // returning the same intent so extras can be chained.
        return intent.setClassName("renrovia.noaaweather", NoaaWeatherActivity.class.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void layoutSizeChoosesThePanesAndBackClosesTheDrawerFirst() {
        // "Large" must give two panes, with the location fragment placed in map_container and the
        // detail container gone.
        NoaaWeather.preferences.edit().putString("layout_size", "Large").apply();
        NoaaWeatherActivity large = Screens.main();
        assertTrue(large.twoPane);
        assertEquals(R.id.map_container, ((View) large.getSupportFragmentManager().findFragmentByTag("location").getView().getParent()).getId());
        assertEquals(View.GONE, large.findViewById(R.id.detail_container).getVisibility());

        NoaaWeather.preferences.edit().putString("layout_size", "Small").apply();
        // "Small" must give one pane with no map container at all.
        NoaaWeatherActivity small = Screens.main();
        assertFalse(small.twoPane);
        assertNull(small.findViewById(R.id.map_container));
        DrawerLayout drawer = small.findViewById(R.id.drawer_layout);
        // The drawer opens without animation, so it is already open when Back is pressed.
        drawer.openDrawer(small.findViewById(R.id.drawer_content), false);
        small.onBackPressed();
        // the drawer closes (animated) and the screen stays; a second Back leaves it
        assertFalse(small.isFinishing());
        // Once the drawer is closed, Back must finish the activity.
        drawer.closeDrawer(small.findViewById(R.id.drawer_content), false);
        small.onBackPressed();
        assertTrue(small.isFinishing());
    }

    @Test
    public void firstRunDisclaimerIsNotCancelable() {
        // A launcher start shows the disclaimer in a DialogFragment tagged "dialog" that cannot be
        // cancelled.
        NoaaWeatherActivity activity = App.<NoaaWeatherActivity>start(App.launcherIntent()).get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).isCancelable());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Idle.until(() -> true);
        // Accepting must store agreed as true and then request a permission.
        assertTrue(NoaaWeather.preferences.getBoolean("agreed", false));
        assertNotNull(shadowOf(activity).getLastRequestedPermission());

        // agreed is reset, so the second launch shows the disclaimer again; declining it must
        // finish the activity.
        NoaaWeather.preferences.edit().putBoolean("agreed", false).apply();
        NoaaWeatherActivity second = App.<NoaaWeatherActivity>start(App.launcherIntent()).get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Idle.until(() -> true);
        assertTrue(second.isFinishing());
    }

    @Test
    public void drawerRowsDoTheirJobs() {
        NoaaWeatherActivity activity = Screens.main();
        // With no saved locations the drawer shows Help, and that row is gone once locations are
        // saved and the list reloaded.
        assertTrue(Screens.hasDrawerRow(activity, "Help"));
        ForecastLocation tide = saved("Harbor", "9410000");
        ForecastLocation city = saved("Denver", null);
        activity.reloadLocationList();
        assertFalse(Screens.hasDrawerRow(activity, "Help"));

        // A row with a tide station opens that station's chart. A plain row opens its forecast by
        // id and closes the drawer.
        Screens.tapDrawer(activity, "Harbor");
        TideFragment chart = Screens.shown(activity, "tide_chart");
        assertEquals("9410000", chart.getStationId());
        Screens.tapDrawer(activity, "Denver");
        BaseForecastFragment forecast = Screens.shown(activity, "forecast");
        assertEquals((long) city.getId(), forecast.getLocationId());
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(activity.findViewById(R.id.drawer_content)));

        // More and Settings start activities for a result, and Settings uses request code 200.
        Screens.tapDrawer(activity, "More");
        assertEquals(SavedLocationsActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        Screens.tapDrawer(activity, "Settings");
        org.robolectric.shadows.ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(200, settings.requestCode);
        // About shows a dialog holding an email_msg view. Share wraps text containing the package
        // id in a chooser.
        Screens.tapDrawer(activity, "About");
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.email_msg));
        Screens.tapDrawer(activity, "Share");
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("id=renrovia.noaaweather"));
        // After tapping Map, the drawer must list Go Ad-Free and Sign In rows.
        Screens.tapDrawer(activity, "Map");
        assertTrue(Screens.hasDrawerRow(activity, "Go Ad-Free"));
        assertTrue(Screens.hasDrawerRow(activity, "Sign In"));
        assertNotNull(tide.getId());
    }

    @Test
    public void currentLocationNeedsAFix() {
        NoaaWeatherActivity noPermission = Screens.main();
        // Without location permission, the row only requests it.
        Screens.tapDrawer(noPermission, "Current Location");
        assertNotNull(shadowOf(noPermission).getLastRequestedPermission());

        // With permission granted but no location known, the row toasts "Location not available".
        Screens.grantLocation();
        NoaaWeatherActivity noFix = Screens.main();
        Screens.tapDrawer(noFix, "Current Location");
        assertEquals("Location not available", ShadowToast.getTextOfLatestToast());

        // The location is given to eight decimals, and the forecast latitude must equal 39.739212
        // exactly, which is that value cut to six decimals.
        Screens.fix(39.73921234, -104.99031234);
        NoaaWeatherActivity activity = Screens.main();
        Screens.tapDrawer(activity, "Current Location");
        BaseForecastFragment forecast = Screens.shown(activity, "forecast");
        assertTrue(forecast instanceof ForecastFragment);
        // The current location goes to a ForecastFragment that is flagged as current.
        assertTrue(forecast.isCurrentLocation());
        assertEquals(39.739212, forecast.getLatitude(), 0);
    }

    @Test
    public void searchByNameFindsSavedOrGeocodedPlaces() {
        ForecastLocation home = saved("Golden Home", null);
        // The query "golden home" differs in case from the saved "Golden Home", yet it must open
        // that row.
        NoaaWeatherActivity activity = Screens.main(newTask(new Intent(Intent.ACTION_SEARCH).putExtra("query", "golden home")));
        BaseForecastFragment forecast = Screens.shown(activity, "forecast");
        assertEquals((long) home.getId(), forecast.getLocationId());

        // A name link with no saved match must show a dialog, then a forecast whose location id is
        // Long.MIN_VALUE.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("renrovia://noaaweather/action?name=Denver")));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Idle.until(() -> ((BaseForecastFragment) activity.getSupportFragmentManager().findFragmentByTag("forecast")).getLocationId() == Long.MIN_VALUE);

        // Once the geocoder returns no results, the search action must end in the "No matches"
        // toast.
        shadowOf(app.forecast.LocationLookup.getGeocoder(activity)).setFromLocation(java.util.Collections.emptyList());
        activity.onNewIntent(new Intent("com.google.android.gms.actions.SEARCH_ACTION").putExtra("query", "Nowhere"));
        Idle.until(() -> "No matches".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void linksOpenLocationsMapsForecastsAndTideCharts() {
        ForecastLocation city = saved("Denver", null);
        // A location link with a numeric id opens that saved forecast.
        NoaaWeatherActivity activity = Screens.main(new Intent(Intent.ACTION_VIEW, Uri.parse("renrovia://noaaweather/location?id=" + city.getId()))
                .setClassName("renrovia.noaaweather", NoaaWeatherActivity.class.getName()));
        assertEquals((long) city.getId(), ((BaseForecastFragment) Screens.shown(activity, "forecast")).getLocationId());
        // Nothing is asserted after the non-numeric id; the test only goes on if handling it does
        // not throw.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("renrovia://noaaweather/location?id=abc")));
        // A forecast page link carries lat and lon, and a map link carries "q=lat,lon"; each must
        // move the forecast to those coordinates.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://forecast.weather.gov/MapClick.php?lat=40.01&lon=-105.27")));
        Idle.until(() -> ((BaseForecastFragment) activity.getSupportFragmentManager().findFragmentByTag("forecast")).getLatitude() == 40.01);
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://maps.google.com/?q=39.5,-104.5")));
        Idle.until(() -> ((BaseForecastFragment) activity.getSupportFragmentManager().findFragmentByTag("forecast")).getLongitude() == -104.5);
        // A station page link with an id must open the tide chart for that station.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://tidesandcurrents.noaa.gov/stationhome.html?id=9410005")));
        assertEquals("9410005", ((TideFragment) Screens.shown(activity, "tide_chart")).getStationId());
        // A bare app link with no path must end with imagerySource set to 1.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("renrovia://noaaweather")));
        Idle.until(() -> NoaaWeather.preferences.getInt("imagerySource", 0) == 1);
    }

    @Test
    public void newTaskIntentsOpenTheirTargetNotAnOlderTideChart() {
        ForecastLocation city = saved("Denver", null);
        // A tide station id already in preferences must not take over when a new-task intent names
        // a saved location.
        NoaaWeather.preferences.edit().putString("tide_station_id", "9410003").apply();
        NoaaWeatherActivity activity = Screens.main(newTask(new Intent()).putExtra("id", (long) city.getId()));
        assertEquals((long) city.getId(), ((BaseForecastFragment) Screens.shown(activity, "forecast")).getLocationId());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tide_chart"));

        // A new-task intent carrying tide_station_id opens that station's chart.
        activity.onNewIntent(newTask(new Intent()).putExtra("tide_station_id", "9410004"));
        assertEquals("9410004", ((TideFragment) Screens.shown(activity, "tide_chart")).getStationId());
    }

    @Test
    public void showingASavedLocationPushesAShortcut() {
        ForecastLocation city = saved("Denver", null);
        NoaaWeatherActivity activity = Screens.main();
        activity.showForecastById(city.getId());
        // Showing a saved location must add a dynamic shortcut labeled with its name, whose intent
        // carries the id as a long extra.
        Idle.until(() -> !ShortcutManagerCompat.getDynamicShortcuts(activity).isEmpty());
        assertEquals("Denver", ShortcutManagerCompat.getDynamicShortcuts(activity).get(0).getShortLabel().toString());
        assertEquals((long) city.getId(), ShortcutManagerCompat.getDynamicShortcuts(activity).get(0).getIntent().getLongExtra("id", 0));
    }

    @Test
    public void placesSearchResultOpensTheForecastOrShowsTheError() {
        NoaaWeatherActivity activity = Screens.main();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.search));
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AutocompleteActivity.class.getName(), started.intent.getComponent().getClassName());
        Place place = Place.builder().setName("Boulder").setLatLng(new LatLng(40.015, -105.27)).build();
        // A result carrying a place must open a forecast at the place's latitude.
        shadowOf(activity).receiveResult(started.intent, android.app.Activity.RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, place));
        Idle.until(() -> activity.getSupportFragmentManager().findFragmentByTag("forecast") != null
                && ((BaseForecastFragment) activity.getSupportFragmentManager().findFragmentByTag("forecast")).getLatitude() == 40.015);

        // An error result must toast search_error.
        shadowOf(activity).receiveResult(started.intent, AutocompleteActivity.RESULT_ERROR,
                new Intent().putExtra(Autocomplete.EXTRA_STATUS, new Status(8, "failed")));
        assertEquals(activity.getString(R.string.search_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateDialogOnTheTenthRun() {
        // A run count of 10 at launch brings up the rate dialog. The review button must start a
        // details link for this package.
        NoaaWeather.preferences.edit().putInt("run_count", 10).apply();
        NoaaWeatherActivity activity = Screens.main();
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.review_button).performClick();
        Idle.until(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            return next != null && String.valueOf(next.getDataString()).startsWith("market://details?id=renrovia.noaaweather");
        });
        // The count is set to 10 again, so a second launch shows the dialog; No thanks must reset
        // run_count to 0.
        NoaaWeather.preferences.edit().putInt("run_count", 10).apply();
        Screens.main();
        ShadowDialog.getLatestDialog().findViewById(R.id.no_thanks_button).performClick();
        assertEquals(0, NoaaWeather.preferences.getInt("run_count", -1));
    }

    @Test
    public void permissionResultsScheduleWorkOrOfferTheSettings() throws Exception {
        NoaaWeather.preferences.edit().putBoolean("alerts", true).apply();
        NoaaWeatherActivity activity = Screens.main();
        // Request code 200 with fine location granted and alerts on must enqueue unique work named
        // "alert_notification". Calling get() on the future is why the test declares Exception.
        activity.onRequestPermissionsResult(200, new String[]{"android.permission.ACCESS_FINE_LOCATION"},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(androidx.work.WorkManager.getInstance(activity).getWorkInfosForUniqueWork("alert_notification").get().isEmpty());

        // A denial must show a snackbar whose action opens the app's details settings.
        activity.onRequestPermissionsResult(200, new String[]{"android.permission.ACCESS_FINE_LOCATION"},
                new int[]{PackageManager.PERMISSION_DENIED});
        Idle.until(() -> true);
        View action = activity.findViewById(com.google.android.material.R.id.snackbar_action);
        assertNotNull(action);
        action.performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void theShownForecastComesBackAfterAStop() {
        ForecastLocation city = saved("Denver", null);
        // Starting with the saved id shows its forecast, and stopping must store that id under
        // forecast_id.
        org.robolectric.android.controller.ActivityController<NoaaWeatherActivity> first = App.start(
                newTask(new Intent()).putExtra("id", (long) city.getId()));
        NoaaWeather.preferences.edit().putBoolean("agreed", true).apply();
        Screens.shown(first.get(), "forecast");
        first.pause().stop();
        assertEquals((long) city.getId(), NoaaWeather.preferences.getLong("forecast_id", 0));
        // A new-task intent with no extras must show the stored forecast again.
        NoaaWeatherActivity again = Screens.main(newTask(new Intent()));
        assertEquals((long) city.getId(), ((BaseForecastFragment) Screens.shown(again, "forecast")).getLocationId());
    }

    @Test
    public void unpaidAppShowsTheAdAndCannotBuy() {
        NoaaWeatherActivity activity = Screens.main();
        FrameLayout ads = activity.findViewById(R.id.adContainer1);
        // The first child of the ad container must be an AdView.
        assertTrue(ads.getChildAt(0) instanceof AdView);
        // Tapping Go Ad-Free must end in the purchase_error toast here.
        Screens.tapDrawer(activity, "Go Ad-Free");
        Idle.until(() -> activity.getString(R.string.purchase_error).equals(ShadowToast.getTextOfLatestToast()));
        // verifyPurchase must reject this receipt and signature pair.
        assertFalse(PurchaseVerifier.verifyPurchase("{\"productId\":\"plus\"}", "c2lnbmF0dXJl"));
    }
}
