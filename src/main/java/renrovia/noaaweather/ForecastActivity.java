/*
 * Abstract hourly-forecast screen that shows cached forecast rows at once and then asks the
 * subclass to fetch fresh ones through loadForecast, which must hand them back through
 * onForecastLoaded. buildPages turns the shared hourly list into either a marine tab set or a land
 * tab set inside a ViewPager, each tab holding its own RecyclerView over the same list. A scroll
 * listener on the visible page keeps every other page on the same row. The selected page and
 * scroll row live in activity fields that the pager updates and onSaveInstanceState carries across
 * recreation.
 */
package renrovia.noaaweather;

import app.weather.map.ForecastPageAdapter;
import app.weather.map.PrecipitationPageAdapter;
import app.weather.map.SkyPageAdapter;
import app.weather.map.SwellPageAdapter;
import app.weather.map.TemperaturePageAdapter;
import app.weather.map.TidePageAdapter;
import app.weather.map.WavePageAdapter;
import app.weather.map.WindPageAdapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import renrovia.noaaweather.data.HourlyForecastItem;

public abstract class ForecastActivity extends BillingAdActivity
        implements androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = "ForecastActivity";

    /**
     * Created when the activity is constructed, so it posts to that thread's looper;
     * onForecastLoaded relies on it to touch views even when called from a background thread.
     */
    Handler handler = new Handler();

    ViewPager viewPager;
    TabLayout tabLayout;
    SwipeRefreshLayout swipeRefresh;

    private ForecastPagerAdapter pagerAdapter;

    int unitSystem;
    double latitude;
    double longitude;
    /**
     * Updated by ForecastPagerAdapter.setPrimaryItem, and the page restored by buildPages.
     */
    int selectedPage = 0;
    /**
     * First visible row of the current page, written by PageScrollListener; a value of 0 means no
     * row to restore, so scrollToTime is used instead.
     */
    int scrollPosition = 0;
    /**
     * Time from the launching intent; buildPages scrolls to the first item at or after it, and
     * only when scrollPosition is 0.
     */
    long scrollToTime;

    /**
     * Raw list of HourlyForecastItem, cast at each use; the page adapters built in buildPages
     * share this same list.
     */
    List hourlyItems;

    @Override
    public void onRefresh() {
        loadForecast();
    }

    protected abstract void loadForecast();

    /** Opens the hourly forecast screen of the given type at a place, scrolled to a time. */
    protected static void launch(android.app.Activity activity, Class<? extends ForecastActivity> type, double latitude,
                                 double longitude, long scrollToTime) {
        activity.startActivity(new android.content.Intent(activity, type)
                .putExtra("latitude", latitude)
                .putExtra("longitude", longitude)
                .putExtra("scroll_to_time", scrollToTime));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(NoaaWeather.getThemeTextStyle());
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            latitude = extras.getDouble("latitude");
            longitude = extras.getDouble("longitude");
            scrollToTime = extras.getLong("scroll_to_time");
        }

        unitSystem = NoaaWeather.getUnitSystem();

        setContentView(R.layout.activity_forecast);

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.titleAllForecasts);

        swipeRefresh = findViewById(R.id.swipeRefresh);
        // The pull gesture is off, so a refresh only starts programmatically from onCreate; the
        // listener stays wired for onRefresh.
        swipeRefresh.setEnabled(false);
        swipeRefresh.setOnRefreshListener(this);

        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);

        // Defaults to true so a first launch always loads; after recreation it follows the spinner
        // state saved in onSaveInstanceState, so a finished load is not repeated on rotation.
        boolean refreshing = true;
        if (savedInstanceState != null) {
            scrollPosition = savedInstanceState.getInt("scroll_position");
            selectedPage = savedInstanceState.getInt("selected_page");
            refreshing = savedInstanceState.getBoolean("is_refreshing");
        }

        // Cached rows are shown before the network load, so the screen has content while the
        // spinner runs.
        hourlyItems = NoaaWeather.getCacheDatabase().listHourlyItems(latitude, longitude);
        buildPages();

        if (refreshing) {
            // Posting defers the spinner and load until the view's queued work runs, after the
            // layout has been attached.
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(true);
                    loadForecast();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.hourly_forecast, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_colorToggle) {
            // Flips the stored flag, default true; the overridden notifyDataSetChanged then
            // rebinds every page's rows so they redraw.
            boolean enabled = NoaaWeather.preferences.getBoolean("is_hazard_text_color_enabled", true);
            NoaaWeather.preferences.edit().putBoolean("is_hazard_text_color_enabled", !enabled).apply();
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        reportScreenName();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("scroll_position", scrollPosition);
        outState.putInt("selected_page", selectedPage);
        // The live spinner state lets a recreated activity restart only a load that was still in
        // progress.
        outState.putBoolean("is_refreshing", swipeRefresh.isRefreshing());
    }

    public void onForecastLoaded(final List forecast) {
        handler.post(new Runnable() {
            public void run() {
                // A null or empty result keeps the pages already shown and only shows the message;
                // the spinner stops in both cases.
                if (forecast == null || forecast.size() == 0) {
                    Toast.makeText(ForecastActivity.this, R.string.msgForecastNotAvailable,
                            Toast.LENGTH_LONG).show();
                } else {
                    hourlyItems = forecast;
                    // Reset so the new list is positioned by scrollToTime rather than by a row
                    // index from the old list.
                    scrollPosition = 0;
                    buildPages();
                }
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    private void buildPages() {
        // With no items the pager is emptied; the tab strip's visibility is left unchanged here.
        if (hourlyItems == null) {
            pagerAdapter = null;
            viewPager.setAdapter(null);
        } else if (hourlyItems.size() == 0) {
            pagerAdapter = null;
            viewPager.setAdapter(null);
        } else {
            tabLayout.setVisibility(View.VISIBLE);

            // Only the first item decides the tab set for the whole list.
            double swellHeight =
                    ((HourlyForecastItem) hourlyItems.get(0)).getSignificantWaveHeight();
            PageSpec[] pageSpecs;
            // Marine pages when wave height data is present, land pages otherwise
            if (swellHeight != Double.MIN_VALUE) {
                pageSpecs = new PageSpec[] {
                        new PageSpec(R.string.headerSwell, R.layout.content_swell,
                                new SwellPageAdapter(hourlyItems)),
                        new PageSpec(R.string.headerWaves, R.layout.content_wave_wind,
                                new WavePageAdapter(hourlyItems)),
                        new PageSpec(R.string.headerTide, R.layout.content_tide,
                                new TidePageAdapter(hourlyItems)),
                };
            } else {
                pageSpecs = new PageSpec[] {
                        new PageSpec(R.string.headerTemperature,
                                R.layout.content_temperature_humidity,
                                new TemperaturePageAdapter(hourlyItems)),
                        new PageSpec(R.string.headerWind, R.layout.content_wind,
                                new WindPageAdapter(hourlyItems)),
                        new PageSpec(R.string.headerPrecipitation,
                                R.layout.content_precipitation,
                                new PrecipitationPageAdapter(hourlyItems)),
                        new PageSpec(R.string.headerSky, 0,
                                new SkyPageAdapter(hourlyItems)),
                };
            }
            pagerAdapter = new ForecastPagerAdapter(this, pageSpecs, hourlyItems);
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
        }
        // Runs even when the adapter was cleared, restoring the saved tab after a rebuild.
        viewPager.setCurrentItem(selectedPage);

        ForecastPagerAdapter adapter = (ForecastPagerAdapter) viewPager.getAdapter();
        if (adapter != null) {
            // A saved row wins over the requested time. Otherwise the scan stops at the first item
            // whose time is at or after scrollToTime: with items at 10:00, 11:00 and 12:00 and a
            // target of 11:30, it scrolls to index 2; if every item is earlier, nothing scrolls.
            if (scrollPosition > 0) {
                Log.d(TAG, "scroll to " + scrollPosition);
                adapter.scrollToPosition(scrollPosition);
            } else if (scrollToTime > 0) {
                for (int i = 0; i < hourlyItems.size(); i++) {
                    HourlyForecastItem item = (HourlyForecastItem) hourlyItems.get(i);
                    if (item.getTime() >= scrollToTime) {
                        Log.d(TAG, "scroll to " + i + " " + scrollToTime);
                        adapter.scrollToPosition(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Uses the selected tab's title as the analytics screen name, so it is skipped while no pages
     * exist.
     */
    private void reportScreenName() {
        if (pagerAdapter != null) {
            FirebaseAnalytics.getInstance(this).setCurrentScreen(this,
                    pagerAdapter.getPageTitle(selectedPage).toString(), null);
        }
    }

    /**
     * One tab: its title string, an optional layout shown above the list (0 for none) and the
     * adapter for its rows.
     */
    private static class PageSpec {
        int titleRes;
        int layoutRes;
        ForecastPageAdapter adapter;

        public PageSpec(int titleRes, int layoutRes, ForecastPageAdapter adapter) {
            this.titleRes = titleRes;
            this.layoutRes = layoutRes;
            this.adapter = adapter;
        }
    }

    /**
     * Builds every page's view up front in the constructor and hands the same views back on each
     * instantiateItem, so titles, layouts and recyclerViews share one index per page.
     */
    private class ForecastPagerAdapter extends PagerAdapter  {
        Context context;
        String[] titles;
        List recyclerViews;
        List layouts;
        List hourlyItems;
        PageScrollListener scrollListener;

        public ForecastPagerAdapter(Context context, PageSpec[] pageSpecs, List hourlyItems) {
            this.context = context;
            scrollListener = new PageScrollListener();
            this.hourlyItems = hourlyItems;
            recyclerViews = new ArrayList(pageSpecs.length);
            layouts = new ArrayList(pageSpecs.length);
            titles = new String[pageSpecs.length];
            for (int i = 0; i < pageSpecs.length; i++) {
                titles[i] = context.getString(pageSpecs[i].titleRes);
                addPage(pageSpecs[i]);
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its view itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The stored view is re-added whenever the pager recreates the page after destroyItem
            // removed it, so scroll state survives.
            container.addView((View) layouts.get(position));
            return layouts.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) layouts.get(position));
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // The pager calls this repeatedly for the current page; it feeds selectedPage used by
            // scrollToPosition, reportScreenName and the saved state.
            selectedPage = position;
            reportScreenName();
            // The listener is moved to the current page only, so the programmatic scrolls it
            // applies to the other lists do not call it again.
            for (RecyclerView recyclerView : (List<RecyclerView>) recyclerViews) {
                recyclerView.removeOnScrollListener(scrollListener);
            }
            ((RecyclerView) recyclerViews.get(position)).addOnScrollListener(scrollListener);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Also rebinds each list's rows, because the page views are built once and never
            // re-instantiated on their own.
            for (RecyclerView recyclerView : (List<RecyclerView>) recyclerViews) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }

        private void addPage(PageSpec details) {
            // Page view order: the shared header and the page's extra layout when it has one, then
            // the list.
            LinearLayout outer = new LinearLayout(context);
            outer.setOrientation(LinearLayout.VERTICAL);

            if (details.layoutRes > 0) {
                View header = LayoutInflater.from(context).inflate(R.layout.header_item_forecast,
                        outer, false);
                View more = LayoutInflater.from(context).inflate(details.layoutRes,
                        outer, false);

                outer.addView(header);
                outer.addView(more);
            }

            View recyclerView = LayoutInflater.from(context).inflate(R.layout.content_hourly_forecast,
                    outer, false);
            outer.addView(recyclerView);

            RecyclerView rv = recyclerView.findViewById(R.id.recyclerView);
            rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
            rv.addItemDecoration(new DividerItemDecoration(context,
                    DividerItemDecoration.VERTICAL));

            // Added in the same order as the titles, so a page index selects the matching list and
            // view.
            recyclerViews.add(rv);
            layouts.add(outer);

            rv.setAdapter(details.adapter);
        }

        public void scrollToPosition(int position) {
            LinearLayoutManager layoutManager =
                    (LinearLayoutManager) ((RecyclerView) recyclerViews.get(selectedPage)).
                            getLayoutManager();
            // Offset 0 puts the row at the top edge, and only the selected page's list is moved.
            layoutManager.scrollToPositionWithOffset(position, 0);
        }

        // Keeps the other pages scrolled to the same row as the current one
        private class PageScrollListener extends RecyclerView.OnScrollListener {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Stored in the activity field, so the row survives recreation and becomes the
                // target of the loop below.
                scrollPosition =
                        ((LinearLayoutManager) view.getLayoutManager()).findFirstVisibleItemPosition();
                for (RecyclerView recyclerView : (List<RecyclerView>) recyclerViews) {
                    if (recyclerView != view) {
                        ((LinearLayoutManager) recyclerView.getLayoutManager())
                                .scrollToPositionWithOffset(scrollPosition, 0);
                    }
                }
            }
        }
    }
}
