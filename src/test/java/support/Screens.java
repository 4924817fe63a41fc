/*
 * Sets up the main weather screen and the phone around it for Robolectric tests, then acts on the
 * screen as a user would. place, grantLocation and fix change Robolectric shadows of the
 * application's geocoder, permissions and location manager, so they affect whatever reads those
 * services afterwards, including an activity that main starts later. alertPoint queries the
 * api.weather.gov active-alerts endpoint over a grid of points until one response holds the given
 * text. tapDrawer and hasDrawerRow match drawer rows by the string form of each adapter item, and
 * tapDrawer and shown return only after Idle.until.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Locale;

import app.forecast.LocationLookup;
import renrovia.noaaweather.NoaaWeather;
import renrovia.noaaweather.NoaaWeatherActivity;
import renrovia.noaaweather.R;

/** What a user does on the main screen, and what a phone gives it (places, a location fix). */
public final class Screens {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private Screens() {
    }

    /** The main screen after the disclaimer was accepted on an earlier run. */
    public static NoaaWeatherActivity main(Intent intent) {
        // The flag is written before the activity starts, so the activity's first read already
        // sees it; this needs NoaaWeather.preferences to be set by then.
        NoaaWeather.preferences.edit().putBoolean("agreed", true).apply();
        return App.<NoaaWeatherActivity>start(intent).get();
    }

    public static NoaaWeatherActivity main() {
        return main(App.launcherIntent());
    }

    /** The geocoder answers every question with this place. */
    public static void place(String locality, String region, String country, double lat, double lon) {
        Address address = new Address(Locale.US);
        address.setLocality(locality);
        address.setAdminArea(region);
        address.setCountryName(country);
        // "United States" gives US; any other name gives its first two letters upper-cased, so
        // "Canada" gives CA. A null country fails with a NullPointerException, and a one-letter
        // name fails in substring.
        address.setCountryCode("United States".equals(country) ? "US" : country.substring(0, 2).toUpperCase(Locale.US));
        address.setLatitude(lat);
        address.setLongitude(lon);
        // The shadow geocoder's answer list holds only this address, whatever coordinates or name
        // are asked about.
        shadowOf(LocationLookup.getGeocoder(RuntimeEnvironment.getApplication())).setFromLocation(Collections.singletonList(address));
    }

    /** A US point (lat, lon) whose stand-in active alerts hold the text, such as an event's name. */
    public static double[] alertPoint(String text) {
        // Uses NoaaWeather's own client builder and the server named by the system property.
        okhttp3.OkHttpClient client = NoaaWeather.buildHttpClient(System.getProperty(NoaaWeather.SERVER_PROPERTY));
        // Walks 18 latitudes (30 to 47) by 40 longitudes (-120 to -81), querying each cell's
        // centre; the first cell is (30.5, -119.5), and at most 720 requests are sent.
        for (int lat = 30; lat < 48; lat++) {
            for (int lon = -120; lon < -80; lon++) {
                try (okhttp3.Response r = client.newCall(new okhttp3.Request.Builder()
                        .url("https://api.weather.gov/alerts/active?point=" + (lat + 0.5) + "," + (lon + 0.5)).build()).execute()) {
                    // Any body counts whatever the status code, and the first match in
                    // latitude-then-longitude order is returned.
                    if (r.body().string().contains(text)) return new double[]{lat + 0.5, lon + 0.5};
                } catch (java.io.IOException e) {
                    // A network error fails the test at once rather than skipping that cell.
                    throw new AssertionError(e);
                }
            }
        }
        // Reached only when no cell's response contains the text.
        throw new AssertionError("no point with " + text);
    }

    public static void usPlace() {
        place("Denver", "CO", "United States", 39.7392, -104.9903);
    }

    public static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Location permission and a last known fix. */
    public static void fix(double lat, double lon) {
        // The permission is granted before the fix is stored, so a caller that checks permission
        // can read it.
        grantLocation();
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // Stamped with the current time rather than left at 0.
        location.setTime(System.currentTimeMillis());
        // Only the GPS provider is enabled and given the fix; other providers keep their shadow
        // state.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Taps the drawer row showing the item (a label such as "Map", or a saved location). */
    public static void tapDrawer(NoaaWeatherActivity activity, Object item) {
        ListView list = activity.findViewById(R.id.list_view);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Comparing String.valueOf on both sides lets item be a label or any object whose
            // toString matches the row's item; the first matching row wins.
            if (String.valueOf(item).equals(String.valueOf(adapter.getItem(i)))) {
                // A fresh row view is built (no convertView) only to hand to performItemClick.
                View row = adapter.getView(i, null, list);
                list.performItemClick(row, i, adapter.getItemId(i));
                Idle.until(() -> true);
                return;
            }
        }
        // No row's item had the same string form.
        throw new AssertionError("no drawer row " + item);
    }

    public static boolean hasDrawerRow(NoaaWeatherActivity activity, Object item) {
        // Same string-form match as tapDrawer, without clicking.
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.list_view)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (String.valueOf(item).equals(String.valueOf(adapter.getItem(i)))) return true;
        }
        return false;
    }

    /** Waits until the activity shows a fragment under the tag, and returns it. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(FragmentActivity activity, String tag) {
        // The fragment must be both found by tag and resumed, not merely added.
        Idle.until(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.isResumed();
        });
        // Looked up again after the wait; the unchecked cast means a wrong T surfaces only as a
        // ClassCastException where the caller uses it.
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
