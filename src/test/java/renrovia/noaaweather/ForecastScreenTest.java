/*
 * Drives the forecast screen of the main activity under Robolectric. It covers US and non-US
 * forecasts, error reporting, menu actions, saving, renaming, alerts and deletion, expanding
 * cards, opening the hourly screen, recreation and widget updates. The class hook calls
 * App.useServer once and takes a hazard point from Screens.alertPoint. setUp calls
 * App.synchronousWork and Screens.usPlace before each test. Most tests open that point under the
 * name Peak through open, which waits for loaded items, and then inspect the card views that cards
 * collects.
 */
package renrovia.noaaweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import renrovia.noaaweather.data.ForecastLocation;
import renrovia.noaaweather.view.HazardView;
import renrovia.noaaweather.view.ObservationView;
import renrovia.noaaweather.view.WeatherView;
import support.App;
import support.Idle;
import support.Screens;

@RunWith(RobolectricTestRunner.class)
public class ForecastScreenTest {
    /** A US point whose stand-in forecast has a hazard other than the outlook. */
    private static double hazardLat, hazardLon;

    @BeforeClass
    public static void server() {
        App.useServer();
        // point[0] is the latitude and point[1] the longitude, kept in static fields for every
        // test in the class.
        double[] point = Screens.alertPoint("event");
        hazardLat = point[0];
        hazardLon = point[1];
    }

    @Before
    public void setUp() {
        App.synchronousWork();
        Screens.usPlace();
    }

    /**
     * Shows the forecast for the name and coordinates and takes the fragment tagged "forecast". It
     * then waits until the swipe refresh has stopped and at least one weather item exists, so
     * callers can read cards and items at once.
     */
    private static BaseForecastFragment open(NoaaWeatherActivity activity, String name, double lat, double lon) {
        activity.showForecastAt(name, lat, lon);
        BaseForecastFragment f = Screens.shown(activity, "forecast");
        Idle.until(() -> !((SwipeRefreshLayout) f.getView().findViewById(R.id.refresh_layout)).isRefreshing()
                && f.mWeatherItems.size() > 0);
        return f;
    }

    /**
     * Returns the direct children of the forecast container in screen order, so list indexes match
     * the card positions the tests assert.
     */
    private static List<View> cards(BaseForecastFragment f) {
        LinearLayout container = f.getView().findViewById(R.id.forecast_container_linear);
        List<View> cards = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) cards.add(container.getChildAt(i));
        return cards;
    }

    @Test
    public void usForecastShowsHeaderAndCardsAndTheCacheAtOnce() {
        NoaaWeatherActivity activity = Screens.main();
        BaseForecastFragment f = open(activity, "Peak", hazardLat, hazardLon);
        String title = ((TextView) f.getView().findViewById(R.id.title_bar_text)).getText().toString();
        // The title must be the name, a dash and a whole number of feet, for example "Peak - 5280
        // ft". The title itself is the assertion message, so a failure prints it.
        assertTrue(title, title.matches("Peak - \\d+ ft"));
        assertTrue(((TextView) f.getView().findViewById(R.id.weather_forecast_updated_date)).getText().toString().startsWith("Updated"));
        List<View> cards = cards(f);
        assertTrue(cards.get(0) instanceof ObservationView);
        assertTrue(cards.get(1) instanceof HazardView);
        assertTrue(cards.get(2) instanceof WeatherView);
        // Sixteen cards are expected: the observation card, the hazard card, thirteen weather
        // views from index 2, and a last card that another test expands as the forecast
        // discussion.
        assertEquals(13 + 3, cards.size());
        assertEquals("Peak", ((WeatherView) cards.get(2)).getName());

        // a second visit shows the cached periods before any fetch returns
        activity.showForecastAt("Peak", hazardLat, hazardLon);
        // Showing the same place again must replace the fragment, so the wait ends only when a
        // different fragment tagged "forecast" has a view.
        Idle.until(() -> activity.getSupportFragmentManager().findFragmentByTag("forecast") != f
                && activity.getSupportFragmentManager().findFragmentByTag("forecast").getView() != null);
        // The new fragment already holds the thirteen periods from the first visit as soon as its
        // view exists, which is how the cache is checked.
        assertEquals(13, ((BaseForecastFragment) activity.getSupportFragmentManager().findFragmentByTag("forecast")).mWeatherItems.size());
    }

    @Test
    public void nonUsForecastEndsWithTheAttribution() {
        // Paris lies outside the US, so the screen must be a ForecastIoFragment rather than a US
        // forecast fragment.
        Screens.place("Paris", "IDF", "France", 48.8566, 2.3522);
        NoaaWeatherActivity activity = Screens.main();
        // A null name is passed, so the place is given by coordinates alone.
        BaseForecastFragment f = open(activity, null, 48.8566, 2.3522);
        assertTrue(f instanceof ForecastIoFragment);
        List<View> cards = cards(f);
        // The last card is a plain text view carrying the provider's attribution.
        assertTrue(((TextView) cards.get(cards.size() - 1)).getText().toString().contains("Dark Sky"));
        // This provider has no forecast page address to share, so a toast with
        // forecast_url_unavailable is expected.
        f.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        assertEquals(activity.getString(R.string.forecast_url_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void errorsShowTheDialogOrTheNetworkError() {
        NoaaWeatherActivity activity = Screens.main();
        // geocoded in the US, but outside the area NWS serves
        activity.showForecastAt("Offshore", 20.0, -130.0);
        BaseForecastFragment f = Screens.shown(activity, "forecast");
        // The failure comes back asynchronously, so the test waits for a showing AlertDialog
        // before reading the status line.
        Idle.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        TextView updated = f.getView().findViewById(R.id.weather_forecast_updated_date);
        // The invalid-data message must also appear in the updated-date line, not only in the
        // dialog.
        assertEquals("Invalid data received from NOAA. Please try again later.", updated.getText().toString());

        // A null record counts as a network failure and replaces the earlier message.
        f.onForecastReceived(null);
        assertEquals("Network error.", updated.getText().toString());
    }

    @Test
    public void menuRefreshShareBrowserAndMap() {
        NoaaWeatherActivity activity = Screens.main();
        BaseForecastFragment f = open(activity, "Peak", hazardLat, hazardLon);
        // The first item is held by reference, so the wait can tell when the refresh has delivered
        // a new list.
        Object before = f.mWeatherItems.get(0);
        f.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        SwipeRefreshLayout refresh = f.getView().findViewById(R.id.refresh_layout);
        // The refresh is done once the first item is a different object and the indicator has
        // stopped.
        Idle.until(() -> f.mWeatherItems.get(0) != before && !refresh.isRefreshing());

        f.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        // Share goes through a chooser, so the text is read from the inner intent in EXTRA_INTENT;
        // it must start with the forecast page address and its lat parameter.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith("https://forecast.weather.gov/MapClick.php?lat="));
        f.onOptionsItemSelected(new RoboMenuItem(R.id.action_view_in_browser));
        // View in browser likewise wraps an ACTION_VIEW intent in a chooser.
        assertEquals(Intent.ACTION_VIEW, ((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        f.onOptionsItemSelected(new RoboMenuItem(R.id.action_map));
        Idle.until(() -> true);
        // The map action sets imagerySource to 1 and stores the latitude as raw long bits under
        // mapLatBits. Double.longBitsToDouble turns them back into the latitude, which is compared
        // exactly.
        assertEquals(1, NoaaWeather.preferences.getInt("imagerySource", 0));
        assertEquals(hazardLat, Double.longBitsToDouble(NoaaWeather.preferences.getLong("mapLatBits", 0)), 0);
    }

    @Test
    public void saveRenameAlertAndDelete() {
        NoaaWeather.preferences.edit().putBoolean("alerts", true).apply();
        NoaaWeatherActivity activity = Screens.main();
        BaseForecastFragment f = open(activity, "Peak", hazardLat, hazardLon);
        // Tapping add saves the shown place, after which the delete action must be visible and the
        // saved row must carry the name and appear in the drawer.
        f.getView().findViewById(R.id.action_add).performClick();
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.action_delete).getVisibility());
        ForecastLocation saved = ForecastLocation.findById(f.getLocationId());
        assertEquals("Peak", saved.getName());
        assertTrue(Screens.hasDrawerRow(activity, "Peak"));

        // onTextEntered renames the row by id; both the stored name and the title bar must change.
        f.onTextEntered(saved.getId(), "Summit");
        assertEquals("Summit", ForecastLocation.findById(saved.getId()).getName());
        assertTrue(((TextView) f.getView().findViewById(R.id.title_bar_text)).getText().toString().startsWith("Summit"));

        // The fragment builds and prepares a RoboMenu, so the alert item exists with its current
        // title. Selecting it once turns the alert on and retitles it "Remove alert"; selecting it
        // again turns the alert off.
        RoboMenu menu = new RoboMenu(activity);
        f.onCreateOptionsMenu(menu, activity.getMenuInflater());
        f.onPrepareOptionsMenu(menu);
        f.onOptionsItemSelected(menu.findItem(R.id.action_alert));
        assertTrue(ForecastLocation.findById(saved.getId()).getAlert());
        assertEquals("Remove alert", menu.findItem(R.id.action_alert).getTitle().toString());
        f.onOptionsItemSelected(menu.findItem(R.id.action_alert));
        assertFalse(ForecastLocation.findById(saved.getId()).getAlert());

        // The archive flag is set and saved first, so removal is checked on an archived row.
        ForecastLocation archived = ForecastLocation.findById(saved.getId());
        archived.setArchive(true);
        archived.save(activity);
        f.getView().findViewById(R.id.action_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog must delete the row, show the add action again and remove the
        // drawer row, which by now is named Summit.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Idle.until(() -> true);
        assertNull(ForecastLocation.findById(saved.getId()));
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.action_add).getVisibility());
        assertFalse(Screens.hasDrawerRow(activity, "Summit"));
    }

    @Test
    public void hazardAndDiscussionCardsExpandWithFetchedText() {
        NoaaWeatherActivity activity = Screens.main();
        BaseForecastFragment f = open(activity, "Peak", hazardLat, hazardLon);
        List<View> cards = cards(f);
        // Index 1 is the hazard card, present because the point was chosen for its hazard.
        HazardView hazard = (HazardView) cards.get(1);
        // The first click must show text containing "WHAT...", and the wait allows for it to
        // arrive; the second click must hide it at once.
        hazard.performClick();
        Idle.until(hazard::isContentVisible);
        assertTrue(hazard.getContentText().contains("WHAT..."));
        hazard.performClick();
        assertFalse(hazard.isContentVisible());

        // The last card is the forecast discussion, expanded the same way.
        HazardView discussion = (HazardView) cards.get(cards.size() - 1);
        discussion.performClick();
        Idle.until(discussion::isContentVisible);
        assertTrue(discussion.getContentText().contains("Area Forecast Discussion"));
    }

    @Test
    public void periodCardOpensTheHourlyForecastAndObservationToggles() {
        NoaaWeatherActivity activity = Screens.main();
        BaseForecastFragment f = open(activity, "Peak", hazardLat, hazardLon);
        List<View> cards = cards(f);
        ObservationView observation = (ObservationView) cards.get(0);
        View details = observation.findViewById(R.id.ob_detail_container);
        // The observation card toggles its detail container between VISIBLE and GONE with no wait,
        // and its share text includes relative humidity.
        observation.performClick();
        assertEquals(View.VISIBLE, details.getVisibility());
        assertTrue(observation.getShareContent().contains("Relative Humidity"));
        observation.performClick();
        assertEquals(View.GONE, details.getVisibility());

        // Index 3 is a forecast period. Tapping it must start NoaaHourlyForecastActivity with
        // scroll_to_time set to the period's start in milliseconds.
        WeatherView period = (WeatherView) cards.get(3);
        period.performClick();
        Intent hourly = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoaaHourlyForecastActivity.class.getName(), hourly.getComponent().getClassName());
        assertEquals(period.getWeatherItem().getDate().getTime(), hourly.getLongExtra("scroll_to_time", 0));
    }

    @Test
    public void recreationKeepsTheItems() {
        NoaaWeather.preferences.edit().putBoolean("agreed", true).apply();
        org.robolectric.android.controller.ActivityController<NoaaWeatherActivity> controller = App.start(App.launcherIntent());
        BaseForecastFragment f = open(controller.get(), "Peak", hazardLat, hazardLon);
        int count = f.mWeatherItems.size();
        // Recreation must build a new fragment that keeps the item count and the location name.
        controller.recreate();
        BaseForecastFragment restored = Screens.shown(controller.get(), "forecast");
        assertTrue(restored != f);
        assertEquals(count, restored.mWeatherItems.size());
        assertEquals("Peak", restored.getLocationName());
    }

    @Test
    public void aNewHazardOnTheForecastScreenUpdatesTheLocationsWidget() {
        // The saved location gets widget id 7, so the test can see which widget the update names.
        ForecastLocation city = new ForecastLocation("Denver", 39.7392, -104.9903);
        city.setWidgetId(7);
        city.save(RuntimeEnvironment.getApplication());
        NoaaWeatherActivity main = Screens.main();
        main.showForecastById(city.getId());
        BaseForecastFragment forecast = Screens.shown(main, "forecast");
        // A minimal record holds one weather item in GMT and one hazard starting now. It is handed
        // straight to onForecastReceived without any fetch.
        renrovia.noaaweather.data.ForecastRecord record = new renrovia.noaaweather.data.ForecastRecord();
        renrovia.noaaweather.data.WeatherItem today = new renrovia.noaaweather.data.WeatherItem("Today");
        today.setTimeZone("GMT");
        record.weatherItems = java.util.Collections.singletonList(today);
        renrovia.noaaweather.data.HazardItem hazard = new renrovia.noaaweather.data.HazardItem();
        hazard.setStartDate(new java.util.Date());
        record.hazardItems = java.util.Collections.singletonList(hazard);
        forecast.onForecastReceived(record);
        Intent update = null;
        // The loop keeps the last APPWIDGET_UPDATE broadcast; if none was sent, update stays null
        // and the next assertion fails.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(sent.getAction())) update = sent;
        }
        assertEquals(renrovia.noaaweather.widget.WeatherWidgetProvider.class.getName(), update.getComponent().getClassName());
        assertEquals(7, update.getIntArrayExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_IDS)[0]);

        // a newer hazard that arrives after Back has closed the screen leaves the widget as it is
        main.getSupportFragmentManager().popBackStackImmediate();
        // Back pops the fragment, and the wait ends once it is detached and getContext returns
        // null.
        Idle.until(() -> forecast.getContext() == null);
        // Moving the hazard start a minute later makes it newer than the one already reported.
        hazard.setStartDate(new java.util.Date(System.currentTimeMillis() + 60_000));
        int sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        forecast.onForecastReceived(record);
        // The detached fragment must send no further broadcast.
        assertEquals(sent, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }
}
