/*
 * Runs the app's main screen: a map, a detail pane that shows either a forecast or a tide chart,
 * and a navigation drawer that lists saved locations and menu actions. Incoming search, view and
 * shortcut intents, drawer clicks, place autocomplete results and synced database changes all end
 * in showForecast, showTapLocation, showTideChart or showMap. Those methods update the shared
 * selection fields (forecastId, lat/lon, name, tideStationId) and swap the fragment in the detail
 * container. onStop writes the visible selection to preferences, and a later NEW_TASK intent reads
 * it back through loadForecastState. The database listener is registered in onResume and at
 * sign-in, and removed in onPause and at sign-out.
 */
package renrovia.noaaweather;

import forecast.AboutContent;
import forecast.AppActions;
import app.forecast.ShareUtils;
import app.forecast.LocationLookup;
import forecast.LocationPermissions;
import forecast.LocationProvider;
import app.forecast.ThemeUtils;
import app.weather.map.LocationFragment;
import app.tide.TideFragment;
import app.tide.TideStation;
import weather.Logger;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.IconCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.maps.LocationSource;
import me.xdrop.fuzzywuzzy.FuzzySearch;
import me.xdrop.fuzzywuzzy.model.ExtractedResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import renrovia.noaaweather.data.BaseForecastLocation;
import renrovia.noaaweather.data.ForecastLocation;
import renrovia.noaaweather.preference.SettingsActivity;
import renrovia.noaaweather.widget.AlertService;
import renrovia.noaaweather.widget.CurrentConditionsService;

import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.content.pm.ShortcutInfoCompat;

/**
 * Serves as its own drawer click listener, back stack listener, database value listener and place
 * selection listener. The selection fields below record what the detail pane should show.
 */
public class NoaaWeatherActivity extends SignInActivity implements
        AdapterView.OnItemClickListener, FragmentManager.OnBackStackChangedListener, ValueEventListener, PlaceSelectionListener {

    private static final String TAG = "NoaaWeatherActivity";

    /**
     * Used both as the runtime permission request code and as the request code for the settings
     * screen, so onActivityResult and onRequestPermissionsResult each have a case for it.
     */
    private static final int REQUEST_PERMISSIONS_RESULT = 200;
    /**
     * Request code for the saved locations screen; onActivityResult also compares the result code
     * against this same value before it keeps the returned intent.
     */
    private static final int ACTIVITY_RESULT_FULLSCREEN = 100;
    private static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 400;

    /**
     * These four keys match the extra names pushDynamicShortcut writes ("lat", "lon", "name",
     * "id"), so shortcut intents can be read back through the bundle path of handleIntent.
     */
    private final static String BUNDLE_LATITUDE = "lat";
    private final static String BUNDLE_LONGITUDE = "lon";
    private final static String BUNDLE_NAME = "name";
    private final static String BUNDLE_FORECAST_ID = "id";
    private final static String PREF_AGREED = "agreed";
    private final static String PREF_RUN_COUNT = "run_count";
    /**
     * Keys for the selection that saveForecastState writes in onStop. Latitude and longitude go in
     * as raw long bits because SharedPreferences has no double type.
     */
    private final static String PREF_FORECAST_ID = "forecast_id";
    private final static String PREF_FORECAST_LAT = "forecast_lat";
    private final static String PREF_FORECAST_LON = "forecast_lon";
    private final static String PREF_FORECAST_NAME = "forecast_name";
    private final static String PREF_ALERTS = "alerts";
    private final static String PREF_LOCATION_NOTIFICATION = "current_notification";
    private final static String PREF_PURCHASED = "is_purchased";

    private final static String FORECAST_TAG = "forecast";
    private final static String LOCATION_TAG = "location";
    private static final String TIDE_STATION_ID = "tide_station_id";
    private final static String TIDE_CHART_TAG = "tide_chart";

    /**
     * Set in onCreate from the "layout_size" preference or the has_two_panes resource, and read to
     * decide whether the map has its own container or shares the detail container.
     */
    public boolean twoPane = false;
    private LocationProvider locationProvider = null;

    /**
     * Long.MIN_VALUE and Double.MIN_VALUE mean "unset" throughout; they are only ever compared
     * with == or !=. Double.MIN_VALUE is the smallest positive double, not a negative one, so 0.0
     * is still a valid coordinate.
     */
    long forecastId = Long.MIN_VALUE;
    double lat = Double.MIN_VALUE;
    double lon = Double.MIN_VALUE;
    String name = null;
    /**
     * When set, the detail pane is meant to show a tide chart. The show methods clear the other
     * selection fields whenever they set this one, and clear this one when they set the others.
     */
    String tideStationId = null;
    private DrawerLayout drawerLayout;
    private View drawerContent;
    private ListView listView;
    private LocationAdapter adapter;
    /**
     * Result intent from the saved locations screen. It is kept here and consumed in onResume by
     * handlePendingIntent, then cleared.
     */
    private Intent pendingIntent;

    @SuppressWarnings("ConstantConditions")
    private ProgressDialog forecastDialog;

    @SuppressWarnings("ConstantConditions")
    private ProgressDialog authDialog;

    @SuppressWarnings("ConstantConditions")
    private ProgressDialog searchDialog;

    /**
     * Gives the static DisclaimerDialog a way to close the activity when the disclaimer is
     * declined.
     */
    private void finishActivity() {

        finish();
    }

    /**
     * Records acceptance so onCreate skips the disclaimer next time, then asks for location
     * permissions. onCreate asks for them directly only when acceptance is already stored.
     */
    private void acceptDisclaimerAndPrefs() {

        if (NoaaWeather.preferences != null) {

            @SuppressWarnings("ConstantConditions") SharedPreferences.Editor editor = NoaaWeather.preferences
                    .edit();

            editor.putBoolean(PREF_AGREED, true);
            editor.apply();
        }

        requestLocationPermissions();
    }

    /**
     * Returns false only for an intent that is neither a search nor a view with data and lacks
     * FLAG_ACTIVITY_NEW_TASK. onNewIntent passes such intents to super. Every other intent updates
     * the selection fields, queues a search, or shows a map, forecast or tide chart.
     */
    private boolean handleIntent(final Intent intent) {

        // Accepts both the standard search action and the assistant search action string; both
        // carry the query in SearchManager.QUERY.
        if (android.content.Intent.ACTION_SEARCH.equals(intent.getAction())
                || "com.google.android.gms.actions.SEARCH_ACTION"
                .equals(intent.getAction())) {

            // search for the queried location name
            String query = intent.getStringExtra(SearchManager.QUERY);
            searchLocation(query);
        } else if (android.content.Intent.ACTION_VIEW.equals(intent.getAction())
                && intent.getDataString() != null) {

            String scheme = intent.getDataString();

            // Only web and custom scheme strings are parsed as URIs; any other data string falls
            // through to the else branch and is treated as a place name to search for.
            if (scheme.startsWith("http://") || scheme.startsWith("https://")
                    || scheme.startsWith("renrovia://")) {

                Uri uri = Uri.parse(scheme);

                if (uri != null) {

                    // App links go by path: "/location" opens a saved location by id, "/action"
                    // searches by name, and an empty path opens the map.
                    if ("renrovia".equals(uri.getScheme())
                            && "noaaweather".equals(uri.getHost())) {

                        if ("/location".equals(uri.getPath())) {

                            String sid = uri.getQueryParameter("id");
                            if (!TextUtils.isEmpty(sid)) {

                                try {
                                    // If the id is not a number, parseLong throws before the
                                    // assignment, so the current selection stays as it was and
                                    // nothing is shown.
                                    forecastId = Long.parseLong(sid);

                        /* clear the others */
                                    name = null;
                                    lat = Double.MIN_VALUE;
                                    lon = Double.MIN_VALUE;
                                    tideStationId = null;

                                    showForecastForId();
                                } catch (NumberFormatException e) {
                                }
                            }
                        } else if ("/action".equals(uri.getPath())) {

                            String query = uri.getQueryParameter("name");

                            Log.d(TAG, "query: " + query);

                            searchLocation(query);
                        } else if (TextUtils.isEmpty(uri.getPath())) {

                            // Posted to the main looper so the map is shown after the current call
                            // returns rather than in the middle of onCreate or onNewIntent. An
                            // imagery source of 1 is stored by showMap.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {

                                @Override
                                public void run() {

                                    showMap(Double.MIN_VALUE, Double.MIN_VALUE, 1);
                                }
                            });
                        }
                    } else {

                        // Web links from three known hosts: the forecast host passes lat and lon
                        // query parameters, the tides host passes a station id, and the maps host
                        // passes "lat,lon" in q.
                        String tmpLat = null;
                        String tmpLon = null;
                        String tmpStationId = null;

                        if ("forecast.weather.gov".equals(uri.getHost())) {

                            tmpLat = uri.getQueryParameter("lat");
                            tmpLon = uri.getQueryParameter("lon");
                        } else if ("tidesandcurrents.noaa.gov".equals(uri.getHost())) {

                            tmpStationId = uri.getQueryParameter("id");
                        } else if ("maps.google.com".equals(uri.getHost())) {

                            // the query holds "lat,lon"
                            String q = uri.getQueryParameter("q");

                            if (q != null) {

                                // For q = "40.1,-75.2" this yields "40.1" and "-75.2". A value
                                // with no comma or with more than one comma gives a length other
                                // than 2 and is ignored.
                                String[] values = q.split(",");
                                if (values != null && values.length == 2) {

                                    tmpLat = values[0];
                                    tmpLon = values[1];
                                }
                            }
                        }

                        if (tmpLat != null && tmpLon != null) {

                            try {

                                // These locals shadow the fields, which is why the assignments
                                // below use this.lat and this.lon.
                                double lat = Double.parseDouble(tmpLat);
                                double lon = Double.parseDouble(tmpLon);

                                forecastId = Long.MIN_VALUE;
                                // Rounds to six decimals, the same precision used for the current
                                // location and in shortcut ids. For example, 40.7127753 becomes
                                // 40712775.3, rounds to 40712775, and ends as 40.712775.
                                this.lat = (double) Math
                                        .round(lat * 1E6) / 1E6;
                                this.lon = (double) Math
                                        .round(lon * 1E6) / 1E6;
                                name = null;
                                tideStationId = null;

                                showForecastForId();
                            } catch (NumberFormatException e) {
                            }
                        } else if (!TextUtils.isEmpty(tmpStationId)) {

                            this.tideStationId = tmpStationId;

                            /* clear the others */
                            this.forecastId = Long.MIN_VALUE;
                            this.lat = Double.MIN_VALUE;
                            this.lon = Double.MIN_VALUE;
                            this.name = null;

                            showTideChartForId();
                        }
                    }
                }
            } else {

                Log.d(TAG, "queryString: " + scheme);

                searchLocation(scheme);
            }
        } else {

            // Intents built by pushDynamicShortcut and the restart in onActivityResult both carry
            // FLAG_ACTIVITY_NEW_TASK. They first restore the selection saved in onStop, then let
            // any extras override it.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {

                loadForecastState();

                Bundle bundle = intent.getExtras();

                if (bundle != null) {

                    Log.d(TAG, "onNewIntent");

                    // The saved values serve as defaults, so a bundle that lacks a key keeps what
                    // loadForecastState restored.
                    this.lat = bundle.getDouble(BUNDLE_LATITUDE, lat);
                    this.lon = bundle.getDouble(BUNDLE_LONGITUDE, lon);
                    this.name = bundle.getString(BUNDLE_NAME, name);
                    this.forecastId = bundle.getLong(BUNDLE_FORECAST_ID,
                            forecastId);
                    // A bundle that names a location or coordinates drops a station saved at stop.
                    this.tideStationId = bundle.getString(TIDE_STATION_ID, bundle.containsKey(BUNDLE_FORECAST_ID)
                            || bundle.containsKey(BUNDLE_LATITUDE) ? null : this.tideStationId);
                }

                // A station id takes precedence. The forecast path then uses forecastId if set,
                // otherwise the coordinates, and does nothing when both are unset.
                if (this.tideStationId != null)
                    showTideChartForId();
                else
                    showForecastForId();

            } else {

                return false;
            }
        }

        return true;
    }

    /**
     * Called from onStart and again after location permission is granted. It hands the provider to
     * the map for the my-location layer and adds a listener that turns the drawer's location icon
     * on or off. It also keeps background work in step with the alert and location notification
     * preferences on every call.
     */
    private void startLocationUpdates() {

        if (locationProvider != null) {

            LocationFragment f = (LocationFragment) getSupportFragmentManager()
                    .findFragmentByTag(LOCATION_TAG);
            if (f != null)
                f.enableMyLocation(locationProvider);
            locationProvider.addListener(new LocationSource.OnLocationChangedListener() {

                @Override
                public void onLocationChanged(Location lastLocation) {

                    if (adapter != null) {

                        // A fix whose provider is null counts as location off; any named provider
                        // counts as on.
                        if (lastLocation.getProvider() != null)
                            adapter.setLocationStatus(adapter.LOCATION_STATUS_ON);
                        else
                            adapter.setLocationStatus(adapter.LOCATION_STATUS_OFF);
                    }
                }
            });
        }

        // Scheduling or cancelling on every start keeps the background work in line with whatever
        // the preferences say now.
        if (NoaaWeather.preferences.getBoolean(PREF_ALERTS, false))
            AlertService.scheduleWork();
        else
            AlertService.cancelWork();

        if (NoaaWeather.preferences.getBoolean(PREF_LOCATION_NOTIFICATION,
                false))
            CurrentConditionsService.scheduleWork();
        else
            CurrentConditionsService
                    .cancelWork(getApplicationContext());
    }

    /**
     * Runs when the review flow ends. A failed flow falls back to the store page; a successful one
     * needs no further action.
     */
    private void onReviewComplete(Task<ReviewInfo> reviewInfoTask,
                                        Task<Void> reviewFlowTask) {

        if (!reviewFlowTask.isSuccessful()) {

            // There was some problem, log it and fall back to the store page.
            Logger.errorWithThrowable(TAG, reviewFlowTask.getException());
            openPlayStore();
        }
    }

    /**
     * Second step of the review request: on success it launches the review flow with the received
     * ReviewInfo, otherwise it logs the error and opens the store page.
     */
    private void onReviewInfoReceived(ReviewManager reviewManager,
                                            Task<ReviewInfo> reviewInfoTask) {

        if (reviewInfoTask.isSuccessful()) {

            // We can get the ReviewInfo object
            ReviewInfo reviewInfo = reviewInfoTask.getResult();
            Task<Void> reviewFlowTask = reviewManager
                    .launchReviewFlow(this, reviewInfo);
            reviewFlowTask
                    .addOnCompleteListener(task -> onReviewComplete(reviewInfoTask, task));
        } else {
            // There was some problem, log it and fall back to the store page.
            Logger.errorWithThrowable(TAG, reviewInfoTask.getException());
            openPlayStore();
        }
    }

    /**
     * Pops the whole back stack, leaving the base fragment. Nothing happens while isInBackground
     * reports true, so no transaction runs then. In two-pane mode the emptied detail container is
     * hidden so only the map remains.
     */
    private void popDetailFragment() {

        if (!isInBackground()) {

            getSupportFragmentManager().popBackStack(null,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);

            if (twoPane)
                findViewById(R.id.detail_container).setVisibility(View.GONE);
        }
    }

    /**
     * Adapts a dialog button click to a permission request; the dialog and button index are not
     * used.
     */
    private void requestPermissionsFromDialog(List<String> permissions, DialogInterface dialog, int which) {

        // request permissions
        requestPermissions(permissions.toArray(new String[0]),
                REQUEST_PERMISSIONS_RESULT);
    }

    /**
     * A place is shown only if the search dialog is still up. If the user cancelled, the cancel
     * listener already nulled searchDialog and the late result is dropped. A null place means the
     * geocoder found nothing.
     */
    private void onPlaceSearchResult(LocationLookup.Place place) {

        if (place != null) {

            @SuppressWarnings("ConstantConditions") boolean isShowing = searchDialog != null && searchDialog.isShowing();

            if (isShowing) {

                searchDialog.dismiss();
                searchDialog = null;

                showTapLocation(place);
            }
        } else {

            Toast.makeText(this, "No matches", Toast.LENGTH_LONG)
                    .show();
            if (searchDialog != null) {
                searchDialog.dismiss();
                searchDialog = null;
            }
        }
    }

    /**
     * Opens the store page for this package with the market scheme. If no app handles that scheme,
     * a toast is shown instead of crashing.
     */
    private void openPlayStore() {

        String url = "market://details?id=" + getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                .parse(url));
        try {
            startActivity(intent);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.download_browser, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Starts the two-step in-app review: requestReviewFlow delivers ReviewInfo asynchronously to
     * onReviewInfoReceived, which launches the flow.
     */
    private void startReviewFlow() {

        ReviewManager reviewManager = ReviewManagerFactory.create(this);

        reviewManager.requestReviewFlow()
                .addOnCompleteListener(reviewInfoTask -> onReviewInfoReceived(reviewManager, reviewInfoTask));
    }

    /**
     * Shows the forecast for the stored id or coordinates, unless it is
     * already displayed.
     */
    @SuppressWarnings("ConstantConditions")
    private void showForecastForId() {

        // Posted to the main looper, so this runs after the caller's intent handling finishes and
        // sees the fields as they are then.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {

                BaseForecastFragment f = (BaseForecastFragment) getSupportFragmentManager()
                        .findFragmentByTag(FORECAST_TAG);

                // A set forecastId wins over coordinates. Both latitude and longitude must be set
                // to use the coordinate path, and in either path an identical forecast already on
                // screen is left alone.
                if (forecastId != Long.MIN_VALUE) {

                    if (f == null || f.getLocationId() != forecastId)
                        showForecastById(forecastId);
                } else if (lat != Double.MIN_VALUE && lon != Double.MIN_VALUE) {

                    if (f == null || (f.getLatitude() != lat
                            || f.getLongitude() != lon))
                        showForecastAt(name, lat, lon);
                }
            }
        });
    }

    @SuppressWarnings("ConstantConditions")
    private void showTideChartForId() {

        // Same deferred pattern as showForecastForId. The chart is replaced only if no tide
        // fragment exists or the one showing has a different station id.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {

                TideFragment f = (TideFragment) getSupportFragmentManager()
                        .findFragmentByTag(TIDE_CHART_TAG);

                if (tideStationId != null) {

                    if (f == null || !f.getStationId().equals(tideStationId))
                        showTideChartFor(tideStationId);
                }
            }
        });
    }

    /**
     * Publishes a launcher shortcut whose id encodes every value. For lat 40.5, lon -75, that part
     * reads "lat=40.500000&lon=-75.000000", and a null station formats as "null". Pushing the same
     * location again reuses the id, so the launcher updates the existing shortcut instead of
     * adding one.
     */
    private void pushDynamicShortcut(double lat, double lon, String name,
                                     long fid, String stationId) {

        String shortcutId = String
                .format(Locale.US,
                        "renrovia://noaaweather?lat=%.06f&lon=%.06f&name=%s&forecastId=%d&tideStationId=%s",
                        lat, lon, Uri.encode(name), fid, stationId);

        Logger.debug(TAG, "pushDynamicShortcut " + shortcutId);

        // Unnamed locations get no shortcut, since the name is needed for the labels and the voice
        // binding.
        if (!TextUtils.isEmpty(name)) {

            Intent intent = new Intent(this, NoaaWeatherActivity.class);
            intent.setPackage("renrovia.noaaweather");
            intent.setAction(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK routes this intent into the bundle path of handleIntent. The
            // extras use the same keys as the BUNDLE_* constants and TIDE_STATION_ID.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("lat", lat);
            intent.putExtra("lon", lon);
            intent.putExtra("name", name);
            intent.putExtra("id", fid);
            intent.putExtra(TIDE_STATION_ID, stationId);

            ShortcutInfoCompat.Builder builder =
                    new ShortcutInfoCompat.Builder(this, shortcutId)
                            .setShortLabel(name)
                            .setLongLabel("Get forecast for " + name)
                            .setIcon(IconCompat.createWithResource(this, R.mipmap.ic_launcher_round))
                            .addCapabilityBinding("actions.intent.GET_THING", "thing.name", Collections.singletonList(name)) // voice command
                            .setIntent(intent);

            try {

                // Notify the launcher about the new dynamic shortcut
                ShortcutManagerCompat.pushDynamicShortcut(this, builder.build());

            } catch (IllegalArgumentException | IllegalStateException e) {

                // Errors from the shortcut manager are only logged; the forecast or chart still
                // shows.
                Logger.errorWithThrowable(TAG, e);
            }
        }
    }

    /**
     * Tide locations get Long.MIN_VALUE as the forecast id, so their shortcut reopens the tide
     * chart by station id rather than a forecast by id.
     */
    private void pushShortcutFor(ForecastLocation location) {

        if (location != null) {

            long fid = TextUtils.isEmpty(location.getTideStationId()) ? location.getId() : Long.MIN_VALUE;
            pushDynamicShortcut(location.getLatitude(), location.getLongitude(), location.getName(), fid, location.getTideStationId());
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void refreshLocationList() {

        // Reloads the drawer from the stored locations and then has the map re-read its state. The
        // unset coordinates and -1 imagery mean no new center and no new imagery.
        reloadLocationList();

        LocationFragment f = (LocationFragment) getSupportFragmentManager()
                .findFragmentByTag(LOCATION_TAG);
        if (f != null)
            f.onInitialLocation(Double.MIN_VALUE, Double.MIN_VALUE, -1);
    }

    /**
     * Below Android M, permissions come from the manifest, so nothing is asked. Otherwise it
     * builds one request: foreground location only when neither fine nor coarse is granted, and
     * background location only when the location notification or location widget is in use.
     * Nothing is requested when the list ends up empty.
     */
    private void requestLocationPermissions() {

        // Marshmallow+ Permission APIs
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            List<String> permissions = new ArrayList<>(3);

            boolean fine = LocationPermissions.hasFineLocation(NoaaWeatherActivity.this);
            boolean coarse = LocationPermissions.hasCoarseLocation(NoaaWeatherActivity.this);

            if (!fine && !coarse) {
                permissions.add("android.permission.ACCESS_FINE_LOCATION");
                permissions.add("android.permission.ACCESS_COARSE_LOCATION");
            }

            boolean hasBackgroundPermission = LocationPermissions.hasBackgroundLocation(NoaaWeatherActivity.this);

            AlertDialog.Builder builder = null;

            if (!hasBackgroundPermission) {

                boolean useLocationNotification = NoaaWeather.preferences.getBoolean(PREF_LOCATION_NOTIFICATION,
                        false);

                // A stored widget value above -1 counts as a widget in use; the default -1 means
                // none.
                boolean useLocationWidget = NoaaWeather.preferences.getInt(
                        "current_location_widget",
                        -1) > -1;

                if (useLocationNotification || useLocationWidget) {

                    // the notification or widget needs the background location permission
                    permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);

                    // On Android R and later, when the system says a rationale should be shown,
                    // the request waits behind an explanatory dialog whose OK button sends the
                    // same permission list.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {

                        if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {

                            builder = new AlertDialog.Builder(NoaaWeatherActivity.this)
                                    .setMessage(R.string.background_location_permission_message)
                                    .setPositiveButton(android.R.string.ok, (dialog, which) -> requestPermissionsFromDialog(permissions, dialog, which));
                        }
                    }
                }
            }

            if (!permissions.isEmpty()) { // request permissions

                if (builder != null) {

                    builder.show();
                } else {

                    // request permissions
                    requestPermissions(permissions.toArray(new String[0]),
                            REQUEST_PERMISSIONS_RESULT);
                }
            }
        }
    }

    /**
     * Reads the selection that saveForecastState wrote. Missing keys keep the current field
     * values, except the station id, which becomes null when absent. Coordinates are decoded back
     * from their long bits.
     */
    private void loadForecastState() {

        forecastId = NoaaWeather.preferences.getLong(PREF_FORECAST_ID, forecastId);
        lat = Double.longBitsToDouble(NoaaWeather.preferences.getLong(PREF_FORECAST_LAT,
                Double.doubleToLongBits(lat)));
        lon = Double.longBitsToDouble(NoaaWeather.preferences.getLong(PREF_FORECAST_LON,
                Double.doubleToLongBits(lon)));
        name = NoaaWeather.preferences.getString(PREF_FORECAST_NAME, name);
        tideStationId = NoaaWeather.preferences.getString(TIDE_STATION_ID, null);
    }

    /**
     * Stores the visible detail so a later NEW_TASK intent can restore it. A visible forecast
     * saves its id, coordinates and name and clears the station. A visible tide chart saves only
     * its station id. Otherwise everything is reset to the sentinels, so a hidden detail pane is
     * not reopened.
     */
    @SuppressWarnings("ConstantConditions")
    private void saveForecastState() {

        BaseForecastFragment f = (BaseForecastFragment) getSupportFragmentManager()
                .findFragmentByTag(FORECAST_TAG);
        TideFragment t = (TideFragment) getSupportFragmentManager().findFragmentByTag(TIDE_CHART_TAG);

        // The container must also be visible, because in two-pane mode a fragment can remain
        // attached while its container is hidden.
        if (f != null && f.isVisible() && findViewById(R.id.detail_container).getVisibility() == View.VISIBLE) {

            NoaaWeather.preferences
                    .edit()
                    .putLong(PREF_FORECAST_ID,
                            f.getLocationId())
                    .putLong(PREF_FORECAST_LAT,
                            Double.doubleToLongBits(f.getLatitude()))
                    .putLong(PREF_FORECAST_LON,
                            Double.doubleToLongBits(f.getLongitude()))
                    .putString(PREF_FORECAST_NAME,
                            f.getLocationName()).putString(TIDE_STATION_ID, null).apply();
        } else if (t != null && t.isVisible() && findViewById(R.id.detail_container).getVisibility() == View.VISIBLE) {

            NoaaWeather.preferences
                    .edit()
                    .putLong(PREF_FORECAST_ID, Long.MIN_VALUE)
                    .putLong(PREF_FORECAST_LAT,
                            Double.doubleToLongBits(Double.MIN_VALUE))
                    .putLong(PREF_FORECAST_LON,
                            Double.doubleToLongBits(Double.MIN_VALUE))
                    .putString(PREF_FORECAST_NAME, null).putString(TIDE_STATION_ID, t.getStationId()).apply();
        } else {
            NoaaWeather.preferences
                    .edit()
                    .putLong(PREF_FORECAST_ID, Long.MIN_VALUE)
                    .putLong(PREF_FORECAST_LAT,
                            Double.doubleToLongBits(Double.MIN_VALUE))
                    .putLong(PREF_FORECAST_LON,
                            Double.doubleToLongBits(Double.MIN_VALUE))
                    .putString(PREF_FORECAST_NAME, null).putString(TIDE_STATION_ID, null).apply();
        }
    }

    /**
     * Checks saved location names first and opens the closest one by id when its fuzzy score is 90
     * or more out of 100. Otherwise it shows a cancelable progress dialog and geocodes the query
     * asynchronously into onPlaceSearchResult. Empty or null queries are ignored. The adapter must
     * already exist, which onCreate ensures before it handles the first intent.
     */
    private void searchLocation(String query) {

        if (!TextUtils.isEmpty(query)) {

            // check for a location list match
            List<ForecastLocation> locations = adapter.getItems();

            if (locations != null && !locations.isEmpty()) {

                List<String> choices = new ArrayList<>(locations.size());
                for (ForecastLocation forecastLocation : locations)
                    choices.add(forecastLocation.getName());

                // if a match is found, show the location
                ExtractedResult returnValue = FuzzySearch
                        .extractOne(query, choices);
                // Below the threshold, the saved list is ignored and the name goes to the
                // geocoder.
                if (returnValue.getScore() >= 90
                ) {
                    // The fuzzy match index lines up with locations because choices was filled in
                    // the same order; returning here skips geocoding.
                    showForecastById(locations.get(returnValue.getIndex()).getId());
                    return;
                }
            }

            searchDialog = ProgressDialog
                    .show(NoaaWeatherActivity.this,
                            "Searching...",
                            query, true,
                            true,
                            new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {

                                    dialog.dismiss();
                                    searchDialog = null;
                                }
                            });

            // otherwise geocode the name
            LocationLookup.geocodeNameAsync(this, query, (place) -> onPlaceSearchResult(place));
        }
    }

    /**
     * Sets or clears the toolbar's scroll flags.
     */
    private void setToolbarScrollFlags(boolean setScroll) {

        Toolbar toolbar = findViewById(R.id.toolbar);
        AppBarLayout abl = findViewById(R.id.appbar);

        if (abl != null) {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar
                    .getLayoutParams();

            if (setScroll) {

                params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
                        | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
            } else {

                // Clearing the flags alone could leave a collapsed bar stuck off screen, so the
                // bar is also expanded.
                params.setScrollFlags(0);

                // expand the app bar
                abl.setExpanded(true);
            }

            // Setting the params again makes the toolbar apply the changed flags.
            toolbar.setLayoutParams(params);
        }
    }

    /**
     * Consumes the saved locations result. A missing "id" extra reads as -1, which
     * showForecastById treats as the current location. A saved location with a tide station opens
     * its chart instead of a forecast, and the intent is cleared either way so it runs only once.
     */
    private void handlePendingIntent() {

        if (pendingIntent != null) {

            long fid = pendingIntent.getLongExtra("id", -1);
            if (fid != -1) {
                ForecastLocation forecastLocation = ForecastLocation.findById(fid);
                if (forecastLocation != null && !TextUtils.isEmpty(forecastLocation.getTideStationId())) {
                    showLocation(forecastLocation);
                    pendingIntent = null;
                    return;
                }
            }
            showForecastById(fid);
            pendingIntent = null;
        }
    }

    /**
     * Creates the adapter once and reuses it. Setting it on the list again after each reload
     * refreshes the rows; setPurchased also notifies the list.
     */
    public void reloadLocationList() {

        if (adapter == null)
            adapter = new LocationAdapter();

        adapter.setItems(ForecastLocation.listAll());
        adapter.setPurchased(purchased);
        listView.setAdapter(adapter);
    }

    /**
     * Null when there is no provider or it has no fix yet.
     */
    public Location getCurrentLocation() {

        return locationProvider != null ? locationProvider.getLastLocation() : null;
    }

    /**
     * An id of -1 means the current location: the last fix is rounded to six decimals and shown by
     * coordinates, with the map updated only in two-pane mode. Any other id is shown as a saved
     * forecast and always updates the map. With no fix, it asks for permissions if none are
     * granted, otherwise it shows a toast.
     */
    public void showForecastById(long fid) {

        if (fid == -1) {

            Location location = locationProvider != null ? locationProvider.getLastLocation() : null;
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();

                // round to six digits
                latitude = (double) Math.round(latitude * 1E6) / 1E6;
                longitude = (double) Math.round(longitude * 1E6) / 1E6;

                showForecast(Long.MIN_VALUE, null, latitude, longitude, true, twoPane);
            } else {
                if (!LocationPermissions.hasFineLocation(NoaaWeatherActivity.this) && !LocationPermissions.hasCoarseLocation(NoaaWeatherActivity.this))
                    requestLocationPermissions();
                else
                    Toast.makeText(NoaaWeatherActivity.this, "Location not available", Toast.LENGTH_LONG).show();
            }
        } else {

            showForecast(fid, null, Double.MIN_VALUE, Double.MIN_VALUE, false, true);
        }
    }

    /**
     * Sets the selection fields and clears the tide station, then looks up the saved location to
     * get coordinates when fid is non-negative. It optionally stores and applies a new map center,
     * and shows a progress dialog while reverse geocoding the point. The callback picks the
     * forecast fragment type by country and swaps it into the detail container.
     */
    public void showForecast(final long fid, final String pname, final double plat, final double plon, final boolean current, final boolean updateMap) {

        ForecastLocation baseForecastLocation = null;

        name = pname;
        this.lat = plat;
        this.lon = plon;
        this.forecastId = fid;
        this.tideStationId = null;

        LocationFragment mapFragment = (LocationFragment) getSupportFragmentManager().findFragmentByTag(LOCATION_TAG);

        // In one-pane mode the map is hidden behind the forecast, so any selected marker is
        // cleared.
        if (!twoPane && mapFragment != null)
            mapFragment.clearSelectedMarker();

        double lat = plat;
        double lon = plon;

        // Negative ids, including Long.MIN_VALUE, skip the lookup and keep the coordinates passed
        // in.
        if (fid >= 0) {
            baseForecastLocation = ForecastLocation.findById(fid);
        }

        if (baseForecastLocation != null) {
            lat = baseForecastLocation.getLatitude();
            lon = baseForecastLocation.getLongitude();
            pushShortcutFor(baseForecastLocation);
        }

        // For a saved id whose record was not found, both coordinates are still unset, so the map
        // is left alone. Otherwise the new center and zoom 7 are stored for the map to read.
        if (updateMap && lat != Double.MIN_VALUE && lon != Double.MIN_VALUE) {

            if (mapFragment != null)
                mapFragment.saveMapState();

            SharedPreferences.Editor editor = NoaaWeather.preferences
                    .edit();
            editor.putLong("mapLatBits", Double.doubleToLongBits(lat));
            editor.putLong("mapLonBits", Double.doubleToLongBits(lon));
            editor.putFloat("mapZoom", 7);
            editor.apply();

            if (mapFragment != null)
                mapFragment.onInitialLocation(lat, lon, -1);
        }

        forecastDialog = ProgressDialog.show(this, null,
                getString(R.string.loading_forecast), true, true,
                new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {

                        dialog.dismiss();
                    }
                });

        final ForecastLocation finalBaseForecastLocation = baseForecastLocation;

        LocationLookup.reverseGeocodeAsync(
                NoaaWeatherActivity.this,
                lat, lon,
                new LocationLookup.PlaceCallback() {

                    @Override
                    public void onPlaceFound(LocationLookup.Place place) {

                        // While the activity is in the background, no fragment transaction is run.
                        // The dialog is dismissed and dropped, and the forecast is not shown.
                        if (isInBackground()) {
                            if (forecastDialog != null) forecastDialog.dismiss();
                            forecastDialog = null;
                        } else {
                            if (forecastDialog != null) {
                                forecastDialog.dismiss();
                                forecastDialog = null;
                            }

                            // switch to appropriate forecast provider
                            BaseForecastFragment baseForecastFragment = null;
                            // A place in the United States gets ForecastFragment; anything else
                            // gets ForecastIoFragment. In both cases a saved location is built
                            // from its id and everything else from the passed name and
                            // coordinates.
                            if (LocationLookup.isUnitedStates(place)) {

                                baseForecastFragment = fid != Long.MIN_VALUE ? ForecastFragment.newInstance(fid) : ForecastFragment.newLocationInstance(pname, plat, plon, current);
                            } else {

                                baseForecastFragment = fid != Long.MIN_VALUE ?
                                        ForecastIoFragment.newInstance(fid) :
                                        TextUtils.isEmpty(pname) && place != null ?
                                                ForecastIoFragment.newLocationInstance(place.toString(), plat, plon, current) :
                                                ForecastIoFragment.newLocationInstance(pname, plat, plon, current);
                            }

                            //noinspection ConstantConditions
                            String forecastName = pname;
                            BaseForecastLocation foundLocation = finalBaseForecastLocation;

                            if (foundLocation != null) {
                                forecastName = foundLocation.getName();
                                foundLocation.getLatitude();
                                foundLocation.getLongitude();
                            }

                            if (TextUtils.isEmpty(forecastName) && place != null) {

                                String locationName = place.toString();
                            }

                            // swap in forecast
                            findViewById(R.id.detail_container).setVisibility(
                                    View.VISIBLE);

                            // The FORECAST_TAG tag is what showForecastForId, saveForecastState
                            // and onActivityResult use to find this fragment later.
                            FragmentTransaction transaction = getSupportFragmentManager()
                                    .beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                    .replace(R.id.detail_container, baseForecastFragment, FORECAST_TAG);

                            // A previous detail fragment, such as the map in one-pane mode, is
                            // kept on the back stack so Back returns to it. An empty container
                            // gets no back stack entry.
                            if (null != getSupportFragmentManager()
                                    .findFragmentById(R.id.detail_container))
                                // keep the previous detail fragment on the back stack
                                transaction.addToBackStack(null);

                            // This runs in an asynchronous callback that may arrive after state
                            // was saved, so commitAllowingStateLoss is used to avoid the exception
                            // a plain commit throws in that case.
                            transaction.commitAllowingStateLoss();
                        }
                    }
                });
    }

    @Override
    public void onCancelled(DatabaseError status) {

        // Called when the synced locations listener is cancelled; the error is only logged and the
        // drawer keeps its current list.
        Logger.errorWithThrowable(TAG, status.toException());
    }

    /**
     * Shows a forecast for a geocoded or tapped point without a progress dialog or a second
     * geocode, since the place is already known. It stores the point as the last tap, marks and
     * centers the map at zoom 7, and picks the forecast fragment by country like showForecast.
     */
    public void showTapLocation(LocationLookup.Place place) {

        name = null;
        this.lat = place.latitude;
        this.lon = place.longitude;
        this.forecastId = Long.MIN_VALUE;
        this.tideStationId = null;

        LocationFragment mapFragment = (LocationFragment) getSupportFragmentManager().findFragmentByTag(LOCATION_TAG);

        if (!twoPane && mapFragment != null)
            mapFragment.clearSelectedMarker();

        SharedPreferences.Editor editor = NoaaWeather.preferences
                .edit();
        editor.putLong("last_tapped_lat_bits",
                Double.doubleToLongBits(place.latitude));
        editor.putLong("last_tapped_lon_bits",
                Double.doubleToLongBits(place.longitude));
        // The last-tap keys are applied before the marker is placed. The map keys follow after
        // saveMapState, so these values are the last ones written through this editor.
        editor.apply();

        if (mapFragment != null) {
            mapFragment.placeMarker(new LatLng(place.latitude, place.longitude));
            mapFragment.saveMapState();
        }

        editor.putLong("mapLatBits",
                Double.doubleToLongBits(place.latitude));
        editor.putLong("mapLonBits",
                Double.doubleToLongBits(place.longitude));
        editor.putFloat("mapZoom", 7);
        editor.apply();

        if (mapFragment != null)
            mapFragment.onInitialLocation(
                    place.latitude,
                    place.longitude, -1);

        BaseForecastFragment baseForecastFragment = null;

        if (LocationLookup.isUnitedStates(place)) {

            baseForecastFragment = ForecastFragment.newLocationInstance(null, place.latitude, place.longitude, false);
        } else {

            baseForecastFragment = ForecastIoFragment.newLocationInstance(place.toString(), place.latitude, place.longitude, false);
        }

        // swap in forecast
        findViewById(R.id.detail_container).setVisibility(View.VISIBLE);
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.detail_container, baseForecastFragment, FORECAST_TAG);

        if (null != getSupportFragmentManager()
                .findFragmentById(R.id.detail_container))
            // keep the previous detail fragment on the back stack
            transaction.addToBackStack(null);

        transaction.commitAllowingStateLoss();
    }

    /**
     * Updates the map only in two-pane mode, where the map stays visible beside the forecast.
     */
    public void showForecastAt(final String name, final double lat,
                               final double lon) {

        showForecast(Long.MIN_VALUE, name, lat, lon, false, twoPane);
    }

    /**
     * Same as showForecastAt, except the caller decides whether the map is updated.
     */
    public void showForecastAtOptionalMap(final String name, final double lat,
                                          final double lon, final boolean showMap) {

        showForecast(Long.MIN_VALUE, name, lat, lon, false, showMap);
    }

    /**
     * Passes the purchase state to the drawer so the "Go Ad-Free" row is added or removed.
     */
    @Override
    protected void applyPurchaseState(boolean bought) {

        super.applyPurchaseState(bought);

        if (adapter != null)
            adapter.setPurchased(bought);
    }

    /**
     * Stores a new center and zoom 7 only when both coordinates are set, and an imagery source
     * only when it is zero or more, so -1 keeps the stored one. In one-pane mode it updates a map
     * already in the detail container or pushes a new one onto the back stack. In two-pane mode it
     * updates the separate map.
     */
    public void showMap(double lat, double lon, int imagerySource) {

        SharedPreferences.Editor editor = NoaaWeather.preferences
                .edit();
        if (lat != Double.MIN_VALUE && lon != Double.MIN_VALUE) {

            editor.putLong("mapLatBits", Double.doubleToLongBits(lat));
            editor.putLong("mapLonBits", Double.doubleToLongBits(lon));
            editor.putFloat("mapZoom", 7);
        }

        if (imagerySource > -1)
            editor.putInt("imagerySource", imagerySource);

        editor.apply();

        if (!twoPane) {

            Fragment f = getSupportFragmentManager()
                    .findFragmentById(R.id.detail_container);

            if (f instanceof LocationFragment) {

                ((LocationFragment) f).onInitialLocation(lat, lon, imagerySource);
            } else {

                LocationFragment locationFragment = new LocationFragment();

                // enable my location
                locationFragment.enableMyLocation(locationProvider);

                FragmentTransaction transaction = getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.detail_container, locationFragment, LOCATION_TAG);

                transaction.addToBackStack(null);

                // Unlike the forecast paths, this commit runs from direct UI calls rather than a
                // callback.
                transaction.commit();
            }
        } else {

            LocationFragment locationFragment = (LocationFragment) getSupportFragmentManager()
                    .findFragmentByTag(LOCATION_TAG);
            if (locationFragment != null)
                locationFragment.onInitialLocation(lat, lon, imagerySource);
        }
    }

    /**
     * When popping leaves the detail container empty, the container is hidden; in two-pane mode
     * this lets the map take the space. The drawer highlight is then matched to whatever is
     * showing.
     */
    @Override
    public void onBackStackChanged() {

        Log.d(TAG, "onBackStackChanged");

        Fragment f = getSupportFragmentManager().findFragmentById(
                R.id.detail_container);

        // must check if we popped the map fragment
        if (f == null)
            findViewById(R.id.detail_container).setVisibility(
                    View.GONE);

        syncDrawerSelection();
    }

    /**
     * The result comes back to onActivityResult under ACTIVITY_RESULT_FULLSCREEN.
     */
    public void openSavedLocations() {

        // launch the fullscreen activity with saved locations
        Intent intent = new Intent(this, SavedLocationsActivity.class);
        startActivityForResult(intent, ACTIVITY_RESULT_FULLSCREEN);
    }

    /**
     * Opens a chart by station id alone, with no name and unset coordinates.
     */
    public void showTideChartFor(String stationId) {
        showTideChart(stationId, null, Double.MIN_VALUE, Double.MIN_VALUE);
    }

    /**
     * Handles three request codes. Saved locations reloads the drawer, map and forecast state and
     * may queue a location to show. Settings restarts the activity. Place autocomplete shows the
     * chosen point. Other codes go to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        LocationFragment locationFragment = (LocationFragment) getSupportFragmentManager().findFragmentByTag(LOCATION_TAG);

        switch (requestCode) {

            case ACTIVITY_RESULT_FULLSCREEN: {

                // reload the list
                reloadLocationList();

                if (locationFragment != null)
                    locationFragment.onInitialLocation(Double.MIN_VALUE, Double.MIN_VALUE, -1);

                // update the fragment
                BaseForecastFragment forecastFragment = (BaseForecastFragment) getSupportFragmentManager()
                        .findFragmentByTag(FORECAST_TAG);
                if (forecastFragment != null)
                    forecastFragment.updateSavedState();

                // Only a result code equal to ACTIVITY_RESULT_FULLSCREEN with an intent queues a
                // location; any other result just refreshes.
                if (resultCode == ACTIVITY_RESULT_FULLSCREEN && intent != null)
                    /* check for a forecast location to show, this gets handled in onResume */
                    pendingIntent = intent;
                break;
            }

            case REQUEST_PERMISSIONS_RESULT: {

                /* restart the activity after returning from the settings */
                finish();
                // The new instance runs onCreate from scratch, re-reading the theme and layout
                // size. FLAG_ACTIVITY_NEW_TASK makes its handleIntent restore the selection that
                // onStop saved.
                Intent i = new Intent(getApplicationContext(), NoaaWeatherActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                break;
            }

            case PLACE_AUTOCOMPLETE_REQUEST_CODE: {

                if (resultCode == RESULT_OK) {

                    // Initialize a Place object with fields
                    Place place = Autocomplete.getPlaceFromIntent(intent);

                    Log.i(TAG, "Place: " + place.getName());

                    double lat = place.getLatLng().latitude;
                    double lon = place.getLatLng().longitude;

                    // In tide mode the chosen point only moves the map and marker; no forecast is
                    // opened.
                    if (locationFragment != null && locationFragment.isTideMode()) {

                        locationFragment.placeMarker(new LatLng(lat, lon));

                        showMap(lat, lon, -1);
                    } else {

                        SharedPreferences.Editor editor = NoaaWeather.preferences.edit();
                        editor.putLong("last_tapped_lat_bits",
                                Double.doubleToLongBits(lat));
                        editor.putLong("last_tapped_lon_bits",
                                Double.doubleToLongBits(lon));
                        editor.apply();

                        if (locationFragment != null)
                            locationFragment.placeMarker(new LatLng(lat, lon));

                        // An empty name lets the forecast fragment or geocoded place supply one,
                        // and the map is always recentered.
                        showForecastAtOptionalMap("", lat, lon, true);
                    }
                } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {

                    // The error status is logged and the user sees a toast; a cancelled search
                    // falls through with no action.
                    Status status = Autocomplete.getStatusFromIntent(intent);

                    Log.e(TAG, status.getStatusMessage());
                    Toast.makeText(this, R.string.search_error, Toast.LENGTH_SHORT).show();

                }

                break;
            }

            default:
                super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Back closes an open drawer first, and only otherwise pops fragments or leaves.
     */
    @Override
    public void onBackPressed() {

        if (drawerLayout.isDrawerOpen(drawerContent))
            drawerLayout.closeDrawer(drawerContent);
        else
            super.onBackPressed();
    }

    /**
     * Sets the theme before super.onCreate so it applies to the inflated views. It shows the
     * disclaimer or requests permissions, chooses the one-pane or two-pane layout, puts the map in
     * place, and sets up the toolbar and drawer. On a fresh start it also handles the launch
     * intent and counts runs for the rating prompt.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        setTheme(NoaaWeather.getThemeAccentStyle());

        super.onCreate(savedInstanceState);

        if (locationProvider == null) {

            locationProvider = new LocationProvider(this);
        }

        getSupportFragmentManager().addOnBackStackChangedListener(this);

        // check if we've been opened for the first time
        boolean agreed = NoaaWeather.preferences.getBoolean(PREF_AGREED,
                false);
        if (!agreed) {

            DisclaimerDialog dialog = new DisclaimerDialog();
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), "dialog");

        } else
            requestLocationPermissions();

        String sizeString = NoaaWeather.preferences
                .getString("layout_size", "Auto");

        // "Small" forces one pane and "Large" forces two; any other value, including the default
        // "Auto", follows the device resource.
        if (sizeString.equalsIgnoreCase("Small"))
            twoPane = false;
        else if (sizeString.equalsIgnoreCase("Large"))
            twoPane = true;
        else
            twoPane = getResources().getBoolean(R.bool.has_two_panes);

        if (twoPane)
            setContentView(R.layout.two_pane);
        else
            setContentView(R.layout.one_pane);

        if (twoPane) {

            // After recreation the fragment manager has already restored the map, so a new one is
            // added only when the container is empty.
            if (getSupportFragmentManager().findFragmentById(R.id.map_container) == null) {

                LocationFragment locationFragment = new LocationFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.map_container, locationFragment, LOCATION_TAG).commit();
            }
        } else {

            if (getSupportFragmentManager().findFragmentById(R.id.detail_container) == null) {

                LocationFragment locationFragment = new LocationFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.detail_container, locationFragment, LOCATION_TAG).commit();
            }
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // toolbar icon as button to open drawer
        ActionBar actionBar = getSupportActionBar();
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.app_name);
        actionBar.setHomeAsUpIndicator(R.drawable.action_bar_icon);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerContent = findViewById(R.id.drawer_content);

        listView = findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);
        // The header takes list position 0, so the list wraps the adapter and onItemClick has to
        // read items through parent.getAdapter() to get the offset right.
        listView.addHeaderView(LayoutInflater.from(this)
                .inflate(R.layout.drawer_header, listView, false));

        reloadLocationList();

        if (twoPane) {

            // hide the empty detail container
            if (null == getSupportFragmentManager().findFragmentById(
                    R.id.detail_container))
                findViewById(R.id.detail_container).setVisibility(View.GONE);
        }

        // Skipped on recreation, so a rotation neither reprocesses the launch intent nor counts as
        // a run.
        if (savedInstanceState == null) {

            /* handle the incoming forecast intent */
            handleIntent(getIntent());

            // track number of runs
            int runs = NoaaWeather.preferences.getInt(PREF_RUN_COUNT, 0);
            // The count stops growing at 11. Reading 10 shows the rating dialog once and stores
            // 11, so it is not shown again unless "No thanks" resets the count to 0.
            if (runs <= 10) {

                NoaaWeather.preferences.edit()
                        .putInt(PREF_RUN_COUNT, runs + 1).apply();
                if (runs == 10) {
                    // offer the rating/feedback dialog
                    RateMeDialog rateDialog = new RateMeDialog();
                    rateDialog.show(getSupportFragmentManager(), "RateMeDialogFragment");
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Any progress dialog still showing is dismissed so no dialog window outlives the activity.
     */
    @Override
    public void onDestroy() {

        if (forecastDialog != null) {

            forecastDialog.dismiss();
            forecastDialog = null;
        }

        if (authDialog != null) {

            authDialog.dismiss();
            authDialog = null;
        }

        if (searchDialog != null) {

            searchDialog.dismiss();
            searchDialog = null;
        }

        super.onDestroy();
    }

    /**
     * Place selection listener callback; errors are only logged.
     */
    @Override
    public void onError(Status status) {

        Log.i(TAG, "An error occurred: " + status);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Reads through the list's own adapter, which accounts for the header row. The drawer rows
        // then hold either a label string or a ForecastLocation.
        Object item = parent.getAdapter().getItem(position);

        if (item instanceof String) {

            String str = (String) item;

            if (str.equals("Map")) {

                // In two-pane mode the map is always visible, so "Map" clears the detail stack and
                // hides the container instead of opening a map.
                if (twoPane) {

                    getSupportFragmentManager().popBackStack(null,
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    findViewById(R.id.detail_container).setVisibility(View.GONE);
                } else
                    showMap(Double.MIN_VALUE, Double.MIN_VALUE, -1);
            } else if (str.equals("Current Location")) {

                showForecastById(-1);
            } else if (str.equals("More")) {

                openSavedLocations();
            } else if (str.equals("Settings")) {

        /* launch the settings activity, pass along the purchased state */

                Intent intent = new Intent(this, SettingsActivity.class);
                // The settings screen uses the permissions request code, so returning from it goes
                // through the restart branch in onActivityResult.
                intent.putExtra(PREF_PURCHASED, purchased);
                startActivityForResult(intent, REQUEST_PERMISSIONS_RESULT);
            } else if (str.equals("Share")) {

                ShareUtils.share(this,
                        String.format("https://play.google.com/store/apps/details?id=%s", getPackageName()));
            } else if (str.equals("About")) {

                new AboutDialog().show(getSupportFragmentManager(), "about_dialog");
            } else if (str.equals("Go Ad-Free")) {

                queryPlusSku();
            } else if (str.equals("Sign In")) {

                String key = NoaaWeather.getLocationKey();

                // An empty location key is taken to mean no one is signed in, so the same row
                // signs in or out.
                if (TextUtils.isEmpty(key)) {

                    startSignIn();
                } else {

                    signOut();
                }
            }
        } else if (item instanceof ForecastLocation) {

            ForecastLocation l = (ForecastLocation) item;

            // Saved locations with a tide station open the chart; others open the forecast by id.
            if (TextUtils.isEmpty(l.getTideStationId()))
                showForecastById(l.getId());
            else
                showLocation(l);
        }

        // The drawer closes after every click, including clicks on rows that do nothing.
        drawerLayout.closeDrawer(drawerContent);
    }

    /**
     * Runs before onResume. Intents that handleIntent does not take go to the default handling.
     */
    @Override
    public void onNewIntent(Intent intent) {

        /* handle the new intent before onResume */
        if (!handleIntent(intent))
            super.onNewIntent(intent);
    }

    /**
     * The home button opens the drawer. Search opens the places autocomplete overlay, asking only
     * for coordinates, and the result arrives in onActivityResult.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            drawerLayout.openDrawer(Gravity.LEFT);
        } else if (item.getItemId() == R.id.search) {

            // set the fields to specify which types of place data to return after the user has made a selection.
            List<Place.Field> fields = Collections.singletonList(Place.Field.LAT_LNG);

            // start the autocomplete intent
            Intent intent = new Autocomplete.IntentBuilder(
                    AutocompleteActivityMode.OVERLAY, fields).build(this);
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Paired with the registration in onResume, so synced changes are only applied while the
     * activity is in the foreground.
     */
    @Override
    public void onPause() {

        super.onPause();

        // stop listening for synced location changes
        DatabaseReference locationsRef = NoaaWeather.getLocationFirebase();
        if (locationsRef != null)
            locationsRef.removeEventListener(this);
    }

    @Override
    public void onPlaceSelected(Place place) {

        Log.i(TAG, "Place: " + place.getName());
    }

    /**
     * Only the first result is checked. With a request of fine, coarse and background location,
     * that is fine location, so a grant there starts updates even if background is refused. An
     * empty result, as when the request is interrupted, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case REQUEST_PERMISSIONS_RESULT:

                if (grantResults.length > 0) {

                    if (grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {

                        startLocationUpdates();
                    } else {

                        // permission was denied or request was cancelled
                        Snackbar snackbar = Snackbar
                                .make(findViewById(R.id.detail_container),
                                        R.string.location_permissions_denied,
                                        Snackbar.LENGTH_LONG);

                        // The snackbar takes the window background color, and its action opens the
                        // app's system settings so permission can be granted there.
                        snackbar.getView().setBackgroundColor(
                                ThemeUtils.resolveColor(NoaaWeatherActivity.this,
                                        android.R.attr.windowBackground));
                        snackbar.setAction(R.string.settings_link, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AppActions.openAppSettings(NoaaWeatherActivity.this);
                                    }
                                })
                                .show();
                    }
                }

                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
                break;
        }
    }

    /**
     * The queued saved-locations result is handled first, so the drawer highlight set next matches
     * the new detail view.
     */
    @Override
    public void onResume() {

        super.onResume();

        // check for pending activity actions
        handlePendingIntent();

        syncDrawerSelection();

        // try to connect to database
        DatabaseReference locationsRef = NoaaWeather.getLocationFirebase();
        if (locationsRef != null) {
            locationsRef.addValueEventListener(this);
        }
    }

    /**
     * Sets the drawer's location icon from the last known fix before updates start: no fix means
     * unknown, and a fix with no provider means off.
     */
    @Override
    public void onStart() {

        super.onStart();

        if (getCurrentLocation() == null)
            adapter.setLocationStatus(adapter.LOCATION_STATUS_UNKNOWN);
        else if (getCurrentLocation().getProvider() == null)
            adapter.setLocationStatus(adapter.LOCATION_STATUS_OFF);
        else
            adapter.setLocationStatus(adapter.LOCATION_STATUS_ON);

        startLocationUpdates();
    }

    /**
     * Saves the visible selection before the provider is deactivated, while the fragments are
     * still attached.
     */
    @Override
    public void onStop() {

        saveForecastState();

        if (locationProvider != null)
            locationProvider.deactivate();

        super.onStop();
    }

    /**
     * Rebuilds the synced locations keyed by database key, logging and skipping any child whose
     * value is not a usable map. The whole set goes to ForecastLocation.updateAll and the drawer
     * and map are refreshed.
     */
    @Override
    public void onDataChange(DataSnapshot snapshot) {

        Map<String, ForecastLocation> locations = new HashMap<>();

        // convert synced locations
        for (DataSnapshot postSnapshot : snapshot.getChildren()) {

            try {

                ForecastLocation location = ForecastLocation
                        .fromMap((Map) postSnapshot.getValue());
                // The database key doubles as the location's synced id and its map key.
                location.setFirebaseId(postSnapshot.getKey());

                locations.put(postSnapshot.getKey(), location);
            } catch (ClassCastException | NullPointerException e) {

                Logger.errorWithThrowable(TAG, e);
            }
        }

        ForecastLocation.updateAll(getApplicationContext(), locations);

        refreshLocationList();
    }

    /**
     * Clears every forecast field, leaving only the station id set, so saveForecastState and
     * showTideChartForId treat the tide chart as the current selection. The chart is tagged
     * TIDE_CHART_TAG and swapped in like a forecast, with the previous detail kept on the back
     * stack.
     */
    public void showTideChart(String stationId, String pname, final double plat, final double plon) {

        name = null;
        this.lat = Double.MIN_VALUE;
        this.lon = Double.MIN_VALUE;
        this.forecastId = Long.MIN_VALUE;
        this.tideStationId = stationId;

        LocationFragment mapFragment = (LocationFragment) getSupportFragmentManager().findFragmentByTag(LOCATION_TAG);

        if (!twoPane && mapFragment != null)
            mapFragment.clearSelectedMarker();

        TideFragment baseTideFragment = TideFragment.Companion.newInstance(stationId, pname, plat, plon);
        {
            // swap in chart
            findViewById(R.id.detail_container).setVisibility(View.VISIBLE);
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.detail_container, baseTideFragment, TIDE_CHART_TAG);

            if (null != getSupportFragmentManager()
                    .findFragmentById(R.id.detail_container))
                // keep the previous detail fragment on the back stack
                transaction.addToBackStack(null);

            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Pushes a shortcut for the saved location, then opens its tide chart with the saved name and
     * coordinates.
     */
    public void showLocation(ForecastLocation location) {

        pushShortcutFor(location);

        showTideChart(location.getTideStationId(), location.getName(), location.getLatitude(), location.getLongitude());
    }

    /**
     * Saves the map's state and then recenters it; it has no effect when no map fragment is
     * attached.
     */
    public void updateLocationMap(double lat, double lon, int imagerySource) {

        LocationFragment f = (LocationFragment) getSupportFragmentManager().findFragmentByTag(LOCATION_TAG);
        if (f != null) {

            f.saveMapState();
            f.onInitialLocation(lat, lon, imagerySource);
        }
    }

    /**
     * Works out what the detail pane shows and highlights the matching drawer row. The map, or a
     * hidden container, selects "Map" and fixes the toolbar. A forecast selects its saved
     * location, "Current Location" or nothing. A tide chart selects a placeholder station used
     * only for its id.
     */
    @SuppressWarnings("ConstantConditions")
    public void syncDrawerSelection() {

        Fragment f = getSupportFragmentManager().findFragmentById(R.id.detail_container);
        boolean isHidden = f instanceof LocationFragment || findViewById(R.id.detail_container).getVisibility() == View.GONE;

        // sync the drawer list
        if (isHidden) {

            adapter.setSelectedItem("Map");
            setToolbarScrollFlags(false);
        } else {

            if (f instanceof BaseForecastFragment) {
                BaseForecastFragment ff = (BaseForecastFragment) f;
                ForecastLocation l = ff.getForecastLocation();
                if (l != null) {
                    adapter.setSelectedItem(l);
                } else if (ff.isCurrentLocation()) {
                    adapter.setSelectedItem("Current Location");
                } else {
                    adapter.setSelectedItem(null);
                }
                setToolbarScrollFlags(true);
            } else if (f instanceof TideFragment) {

                // The coordinates and name of this placeholder are never read; getView compares
                // only its id with each location's tide station id.
                TideStation tideStation = new TideStation(((TideFragment) f).getStationId(), Double.MIN_VALUE, Double.MIN_VALUE, "");

                adapter.setSelectedItem(tideStation);
                setToolbarScrollFlags(true);
            }
        }
    }

    /**
     * A non-empty failure message is logged, the user sees a toast, and any auth dialog is
     * dismissed.
     */
    @Override
    public void onSignInFailed(String message) {

        if (!TextUtils.isEmpty(message)) {
            Logger.error(TAG, message);
        }

        // show toast
        Toast.makeText(NoaaWeatherActivity.this, R.string.sync_failed,
                Toast.LENGTH_SHORT).show();

        if (authDialog != null) {
            authDialog.dismiss();
        }
    }

    @Override
    public void onUserSignedIn(FirebaseUser user) {

        if (authDialog != null) {
            authDialog.dismiss();
        }

        // Refreshes the sign-in row so it shows the signed-in account.
        adapter.notifyDataSetChanged();

        // force database to register on new user
        DatabaseReference locationsRef = NoaaWeather.getLocationFirebase();
        // The location reference is fetched again after sign-in, and the listener is registered on
        // it so the new user's synced locations load right away.
        if (locationsRef != null)
            locationsRef.addValueEventListener(this);
    }

    @Override
    public void onUserSignedOut() {

        if (authDialog != null) {
            authDialog.dismiss();
        }

        adapter.notifyDataSetChanged();

        // stop listening for synced location changes
        DatabaseReference locationsRef = NoaaWeather.getLocationFirebase();
        if (locationsRef != null)
            locationsRef.removeEventListener(this);

        // remove the cached synced items
        ForecastLocation.removeFirebaseLocations();

        // reload items
        refreshLocationList();

        // pop the detail view, if any, once pending work has run
        new android.os.Handler()
                .post(() -> popDetailFragment());
    }

    /**
     * Non-cancelable first-run dialog. Accepting stores agreement and asks for permissions;
     * cancelling finishes the activity. It must be hosted by this activity because both buttons
     * cast getActivity() to it.
     */
    public static class DisclaimerDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.disclaimer_dialog, null);

            TextView weatherDataSourceView = view.findViewById(R.id.title);
            weatherDataSourceView.setMovementMethod(LinkMovementMethod.getInstance());
            weatherDataSourceView.setClickable(true);
            weatherDataSourceView.setText(AboutContent.Source.getText(weatherDataSourceView.getContext()));

            return new AlertDialog.Builder(getActivity())
                    .setView(view)
                    .setPositiveButton(R.string.accept,
                            new DialogInterface.OnClickListener() {

                                public void onClick(
                                        DialogInterface dialog, int which) {

                                    ((NoaaWeatherActivity) getActivity())
                                            .acceptDisclaimerAndPrefs();
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {

                                public void onClick(
                                        DialogInterface dialog, int which) {

                                    ((NoaaWeatherActivity) getActivity())
                                            .finishActivity();
                                }
                            }).setCancelable(false).create();
        }
    }

    /**
     * Rating prompt with four buttons: review starts the in-app review flow, feedback opens an
     * email client, "remind me later" just dismisses, and "no thanks" resets the run count to 0.
     */
    public static class RateMeDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final Dialog dialog = new Dialog(new ContextThemeWrapper(getActivity(), NoaaWeather.getThemeStyle()));
            dialog.setContentView(R.layout.rate_me_dialog);
            dialog.setTitle(R.string.rating_title);

            View reviewApp = dialog.findViewById(R.id.review_button);
            View sendFeedback = dialog.findViewById(R.id.feedback_button);
            View remindMeLater = dialog.findViewById(R.id.remind_me_later_button);
            View noThanks = dialog.findViewById(R.id.no_thanks_button);

            reviewApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    ((NoaaWeatherActivity) getActivity()).startReviewFlow();
                }
            });
            sendFeedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    
                    // The feedback button leaves the dialog open; a device without an email client
                    // gets a toast.
                    Intent feedback = new Intent(Intent.ACTION_SENDTO);
                    feedback.setData(Uri.parse(String.format("mailto:%s?subject=%s", getString(R.string.developer_email),
                            getString(R.string.app_name))));
                    try {
                        startActivity(feedback);

                    } catch (android.content.ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), R.string.email_client,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
            remindMeLater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            noThanks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // reset so that we can try again later on
                    NoaaWeather.preferences.edit()
                            .putInt(PREF_RUN_COUNT, 0).apply();

                    dialog.dismiss();
                }
            });

            return dialog;
        }
    }

    /**
     * Drawer rows come in a fixed order. With three saved locations: 0 Map, 1 Current Location,
     * 2-4 the locations, 5 More, 6 Sign In, 7 divider (null), 8 Settings, 9 About, 10 Share, 11 Go
     * Ad-Free. The last row is present only when not purchased. With no locations, a "Help" header
     * takes position 2 and the rest follow it.
     */
    private class LocationAdapter extends BaseAdapter {

        public static final int LOCATION_STATUS_ON = 1;
        public static final int LOCATION_STATUS_OFF = -1;
        public static final int LOCATION_STATUS_UNKNOWN = 0;

        /**
         * Holds the ForecastLocation list from ForecastLocation.listAll; searchLocation reads it
         * back through getItems.
         */
        private List items;
        private boolean purchased;
        private int locationStatus = LOCATION_STATUS_UNKNOWN;
        private Object selectedItem;

        private int getDataCount() {

            return items == null ? 0 : items.size();
        }

        public List getItems() {
            return items;
        }

        public void setPurchased(boolean value) {
            purchased = value;
            notifyDataSetChanged();
        }

        public void setLocationStatus(int status) {
            locationStatus = status;
            notifyDataSetChanged();
        }

        /**
         * A null list becomes an empty one so getDataCount and getItem never see null. It does not
         * notify; reloadLocationList's setPurchased and setAdapter calls refresh the rows.
         */
        public void setItems(List list) {

            if (list == null)
                items = new ArrayList();
            else
                items = list;
        }

        public void setSelectedItem(Object item) {
            selectedItem = item;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {

            // With no locations: Map, Current Location, Help, More, Sign In, divider, Settings,
            // About and Share make 9, plus Go Ad-Free when not purchased. With n locations: n plus
            // the same 8 rows without Help, plus the optional last one.
            if (getDataCount() == 0)
                return 9 + (purchased ? 0 : 1);

            return getDataCount() + 8 + (purchased ? 0 : 1);
        }

        @Override
        public Object getItem(int position) {

            if (position == 0)
                return "Map";
            else if (position == 1)
                return "Current Location";
            else if (getDataCount() == 0) {

                if (position == 2)
                    return "Help";
                else if (position == 3)
                    return "More";
                else if (position == 4)
                    return "Sign In";
                else if (position == 5)
                    return null;
                else if (position == 6)
                    return "Settings";
                else if (position == 7)
                    return "About";
                else if (position == 8)
                    return "Share";
                else if (position == 9)
                    return "Go Ad-Free";
            } else {

                // Tail labels are matched first; any other position from 2 upward is a saved
                // location at index position - 2.
                if (position == getDataCount() + 2)
                    return "More";
                else if (position == getDataCount() + 3)
                    return "Sign In";
                else if (position == getDataCount() + 4)
                    return null;
                else if (position == getDataCount() + 5)
                    return "Settings";
                else if (position == getDataCount() + 6)
                    return "About";
                else if (position == getDataCount() + 7)
                    return "Share";
                else if (position == getDataCount() + 8)
                    return "Go Ad-Free";
                else
                    return items.get(position - 2);
            }

            // Reached only with no saved locations, for a position past the last fixed row.
            return null;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public int getViewTypeCount() {

            return 4;
        }

        /**
         * Type 3 is the sign-in row and is checked first because it is also enabled; 0 is any
         * other enabled row; 2 is the Help header; 1 is the null divider.
         */
        @Override
        public int getItemViewType(int position) {

            if ("Sign In".equals(getItem(position)))
                return 3;
            else if (isEnabled(position))
                return 0;
            else if ("Help".equals(getItem(position)))
                return 2;

            return 1;
        }

        /**
         * The null divider and the Help header are not clickable.
         */
        @Override
        public boolean isEnabled(int position) {

            return getItem(position) != null && !"Help".equals(getItem(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            int viewType = getItemViewType(position);

            // Dividers need no binding, so a recycled view is returned as is.
            if (viewType == 1) {

                if (convertView == null)
                    convertView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.drawer_list_divider, parent, false);

                return convertView;
            } else if (viewType == 2) {

                // The Help header is inflated and returned unchanged by the final return below.
                if (convertView == null)
                    convertView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.drawer_list_header, parent, false);
            } else if (viewType == 3) {

                if (convertView == null)
                    convertView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.drawer_list_login, parent,
                                    false);

                TextView title = convertView.findViewById(R.id.title);
                TextView email = convertView.findViewById(R.id.email);

                // The sign-in row shows "sign out" and the account email while a user is signed
                // in, and a sync hint otherwise.
                if (getCurrentUser() != null) {

                    title.setText(R.string.sign_out);
                    email.setText(getEmailAddress());
                } else {
                    title.setText(R.string.sign_in);
                    email.setText(R.string.sync_locations);
                }

                return convertView;
            } else {

                if (convertView == null)
                    convertView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.drawer_list_item_2, parent,
                                    false);

                Object item = getItem(position);

                TextView text = convertView.findViewById(R.id.title);
                ImageView icon = convertView.findViewById(R.id.icon);
                ImageView archive = convertView.findViewById(R.id.archive);

                int res = R.drawable.ic_action_16dp;
                int color = text.getResources().getColor(R.color.drawer_text);

                // Label rows get their own icon; the location row's icon follows locationStatus,
                // and saved locations keep the default icon.
                if (item.equals("Current Location")) {
                    switch (locationStatus) {
                        case LOCATION_STATUS_ON:
                            res = R.drawable.ic_loc_on_16dp;
                            break;
                        case LOCATION_STATUS_OFF:
                            res = R.drawable.ic_loc_off_16dp;
                            break;
                        case LOCATION_STATUS_UNKNOWN:
                            res = R.drawable.ic_loc_16dp;
                            break;
                    }
                } else if (item.equals("Map")) {

                    res = R.drawable.ic_map_16dp;
                } else if (item.equals("More")) {

                    res = R.drawable.ic_more_16dp;
                } else if (item.equals("Settings")) {

                    res = R.drawable.ic_settings_16dp;
                } else if (item.equals("Share")) {

                    res = R.drawable.ic_share_16dp;
                } else if (item.equals("About")) {

                    res = R.drawable.ic_about_16dp;
                } else if (item.equals("Go Ad-Free")) {

                    res = R.drawable.ic_buy_16dp;
                }

                boolean isLocation = item instanceof ForecastLocation;

                // highlight the selected entry
                if (isLocation && selectedItem instanceof ForecastLocation
                        && ((ForecastLocation) item).getId().equals(((ForecastLocation) selectedItem).getId())
                        || item.equals(selectedItem)) {

                    TypedValue typedValue = new TypedValue();
                    convertView.getContext().getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, typedValue, true);
                    color = typedValue.data;
                } else if (isLocation && selectedItem instanceof TideStation
                        && ((TideStation) selectedItem).getId().equals(((ForecastLocation) item).getTideStationId())) {

                    TypedValue typedValue = new TypedValue();
                    convertView.getContext().getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, typedValue, true);
                    color = typedValue.data;
                }

                // Archived saved locations show the archive indicator; it is hidden on every other
                // row because views are recycled.
                if (isLocation && ((ForecastLocation) item).isArchive()) {

                    archive.setVisibility(View.VISIBLE);
                } else {

                    archive.setVisibility(View.GONE);
                }

                icon.setImageDrawable(icon.getResources().getDrawable(res));
                text.setText(item.toString());
                convertView.setBackgroundColor(color);

                return convertView;
            }

            return convertView;
        }
    }

    /**
     * Shows a mailto link with a URI-encoded subject built from the app name, and the clickable
     * data source text shared with the disclaimer.
     */
    public static class AboutDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();

            View view = inflater.inflate(R.layout.about_dialog, null);

            TextView textView = view.findViewById(R.id.email_msg);
            textView.setText(Html.fromHtml(String.format("<a href=\"mailto:%s?subject=%s\">%s</a>", getString(R.string.developer_email),
                    Uri.encode(getString(R.string.feedback_subject, getString(R.string.app_name))), getString(R.string.developer_email))));
            textView.setMovementMethod(LinkMovementMethod.getInstance());

            TextView weatherDataSourceView = view.findViewById(R.id.weather_data_source);
            weatherDataSourceView.setMovementMethod(LinkMovementMethod.getInstance());
            weatherDataSourceView.setClickable(true);
            weatherDataSourceView.setText(AboutContent.Source.getText(weatherDataSourceView.getContext()));

            // Pass null as the parent view because the layout goes into the dialog
            return new AlertDialog.Builder(getActivity())
                    .setView(view).create();
        }
    }
}
