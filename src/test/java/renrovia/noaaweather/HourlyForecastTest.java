/*
 * Checks the hourly forecast screens under Robolectric. It covers US and non-US providers, tab
 * titles, row counts, scrolling to a requested time, marine pages, scroll syncing between pages,
 * the color toggle, missing data and keeping the page across recreation. open starts the given
 * activity class with latitude, longitude and scroll_to_time extras, runs setup and waits for the
 * refresh to stop. tabs reads the tab titles in order.
 */
package renrovia.noaaweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import renrovia.noaaweather.data.HourlyForecastItem;
import support.App;
import support.Idle;

@RunWith(RobolectricTestRunner.class)
public class HourlyForecastTest {
    @BeforeClass
    public static void server() {
        App.useServer();
    }

    /**
     * The class passed in picks the provider: these tests use NoaaHourlyForecastActivity for
     * Denver and ForecastIoHourlyForecastActivity for Paris.
     */
    private static <T extends ForecastActivity> ActivityController<T> open(Class<T> type, double lat, double lon, long time) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("latitude", lat)
                .putExtra("longitude", lon).putExtra("scroll_to_time", time);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        SwipeRefreshLayout refresh = controller.get().findViewById(R.id.swipeRefresh);
        Idle.until(() -> !refresh.isRefreshing());
        return controller;
    }

    private static List<String> tabs(ForecastActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        List<String> titles = new ArrayList<>();
        // String.valueOf turns a missing tab text into "null" instead of throwing.
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        return titles;
    }

    @Test
    public void usHourlyPagesScrolledToThePeriod() {
        // The current time is cut down to a whole hour and ten hours are added. For example, at 5
        // h 20 min past the epoch, now/3600000 is 5, plus 10 is 15, which gives 54,000,000 ms.
        long time = (System.currentTimeMillis() / 3600_000L + 10) * 3600_000L;
        ForecastActivity activity = open(NoaaHourlyForecastActivity.class, 39.7392, -104.9903, time).get();
        assertEquals(List.of("Temperature", "Wind", "Precipitation", "Sky"), tabs(activity));
        // The US provider must deliver 72 hourly rows.
        assertEquals(72, activity.hourlyItems.size());
        RecyclerView rows = activity.viewPager.findViewById(R.id.recyclerView);
        // The first visible row must hold the requested hour, which shows the list was scrolled to
        // it.
        int first = ((LinearLayoutManager) rows.getLayoutManager()).findFirstVisibleItemPosition();
        assertEquals(time, ((HourlyForecastItem) activity.hourlyItems.get(first)).getTime());
        // A MeasureSpec of 0 is UNSPECIFIED with size 0. The row at the first visible position is
        // then read for a Fahrenheit temperature such as "68° F".
        rows.measure(0, 0);
        TextView temperature = rows.getLayoutManager().findViewByPosition(first).findViewById(R.id.value1);
        assertTrue(temperature.getText().toString().endsWith("° F"));

        // cached rows show at once on the next visit
        ForecastActivity again = Robolectric.buildActivity(NoaaHourlyForecastActivity.class,
                new Intent().putExtra("latitude", 39.7392).putExtra("longitude", -104.9903)).create().get();
        // Only create runs here, with no setup or wait, so the 72 rows must come from what the
        // first visit left.
        assertEquals(72, again.hourlyItems.size());
    }

    @Test
    public void nonUsHourlyPagesComeFromTheOtherProvider() {
        // Paris must give 48 rows and still four tabs.
        ForecastActivity activity = open(ForecastIoHourlyForecastActivity.class, 48.8566, 2.3522, 0).get();
        assertEquals(48, activity.hourlyItems.size());
        assertEquals(4, tabs(activity).size());
    }

    @Test
    public void marineItemsGiveSwellWavesAndTidePages() {
        ForecastActivity activity = open(NoaaHourlyForecastActivity.class, 39.7392, -104.9903, 0).get();
        // A single item with wave height and swell fields set replaces the loaded list.
        HourlyForecastItem item = new HourlyForecastItem();
        item.setTime(System.currentTimeMillis());
        item.setSignificantWaveHeight(4.5);
        item.setSwellHeight(3.0);
        item.setSwellDirection(270);
        item.setSwellPeriod(11);
        activity.onForecastLoaded(Collections.singletonList(item));
        Idle.until(() -> tabs(activity).get(0).equals("Swell"));
        // The pages become Swell, Waves and Swell 2, three instead of four.
        assertEquals(List.of("Swell", "Waves", "Swell 2"), tabs(activity));
        RecyclerView rows = activity.viewPager.findViewById(R.id.recyclerView);
        rows.measure(0, 0);
        // A 1000 by 1000 layout gives the list room to create row 0.
        rows.layout(0, 0, 1000, 1000);
        android.view.View row = rows.getLayoutManager().findViewByPosition(0);
        // A swell height of 3.0 shows as "3.0 ft", a direction of 270 degrees as "W", and a period
        // of 11 as "11 s".
        assertEquals("3.0 ft", ((TextView) row.findViewById(R.id.value1)).getText().toString());
        assertEquals("W", ((TextView) row.findViewById(R.id.value2)).getText().toString());
        assertEquals("11 s", ((TextView) row.findViewById(R.id.value3)).getText().toString());
    }

    @Test
    public void scrollingOnePageScrollsTheOthersAndColorToggleFlipsThePreference() {
        ForecastActivity activity = open(NoaaHourlyForecastActivity.class, 39.7392, -104.9903, 0).get();
        List<RecyclerView> lists = new ArrayList<>();
        for (int i = 0; i < activity.viewPager.getChildCount(); i++) {
            lists.add(((android.view.ViewGroup) activity.viewPager.getChildAt(i)).findViewById(R.id.recyclerView));
        }
        for (RecyclerView list : lists) {
            // Exact 1000 by 800 specs and a layout give each list a real size, so scrolling moves
            // rows.
            list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 800);
        }
        RecyclerView current = activity.viewPager.getChildAt(0).findViewById(R.id.recyclerView);
        // Scrolling the first child by 2000 px must store a positive scrollPosition in the
        // activity.
        current.scrollBy(0, 2000);
        assertTrue(activity.scrollPosition > 0);
        // The list that was not scrolled is laid out, and its first visible row must equal
        // scrollPosition.
        RecyclerView other = lists.get(lists.get(0) == current ? 1 : 0);
        other.measure(android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        other.layout(0, 0, 1000, 800);
        assertEquals(activity.scrollPosition, ((LinearLayoutManager) other.getLayoutManager()).findFirstVisibleItemPosition());

        // The preference reads true when absent; the color toggle must flip it to false.
        assertTrue(NoaaWeather.preferences.getBoolean("is_hazard_text_color_enabled", true));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_colorToggle));
        assertFalse(NoaaWeather.preferences.getBoolean("is_hazard_text_color_enabled", true));
    }

    @Test
    public void noDataKeepsThePagesAndRecreationKeepsThePage() {
        ActivityController<NoaaHourlyForecastActivity> controller = open(NoaaHourlyForecastActivity.class, 39.7392, -104.9903, 0);
        ForecastActivity activity = controller.get();
        // A null result must toast msgForecastNotAvailable while the four tabs stay.
        activity.onForecastLoaded(null);
        Idle.until(() -> activity.getString(R.string.msgForecastNotAvailable).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, tabs(activity).size());
        // Page 2 is selected before recreation, so the rebuilt pager can be checked for the same
        // index.
        activity.viewPager.setCurrentItem(2);
        controller.recreate();
        ViewPager pager = controller.get().findViewById(R.id.viewPager);
        assertEquals(2, pager.getCurrentItem());
    }
}
