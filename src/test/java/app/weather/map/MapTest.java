/*
 * Drives LocationFragment's map inside NoaaWeatherActivity against the local server, with work run
 * synchronously and a US place set before each test. mapView finds the MapView in the fragment's
 * views, map waits for its GoogleMap, and titled picks markers by title; the tests then use the
 * map's click, long-click and camera calls. They cover saved-location markers and the stored
 * camera, the tap marker and its lookups, map types, imagery overlays, clustered tide stations,
 * and my-location with the clearing of the tap marker.
 */
package app.weather.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.tide.TideFragment;
import renrovia.noaaweather.BaseForecastFragment;
import renrovia.noaaweather.NoaaWeather;
import renrovia.noaaweather.NoaaWeatherActivity;
import renrovia.noaaweather.R;
import renrovia.noaaweather.data.ForecastLocation;
import support.App;
import support.Idle;
import support.Screens;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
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
     * Depth-first search through the view tree; returns the first MapView found, or null.
     */
    private static MapView mapView(View view) {
        if (view instanceof MapView) return (MapView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                MapView found = mapView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static GoogleMap map(LocationFragment fragment) {
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        // getMapAsync hands over the map through a callback, so the test waits until it has been
        // set.
        mapView(fragment.getView()).getMapAsync(map::set);
        Idle.until(() -> map.get() != null);
        return map.get();
    }

    private static List<Marker> titled(GoogleMap map, String title) {
        List<Marker> found = new ArrayList<>();
        for (Marker m : map.getMarkers()) if (title.equals(m.getTitle())) found.add(m);
        return found;
    }

    @Test
    public void savedLocationMarkersAndTheStoredCamera() {
        ForecastLocation city = new ForecastLocation("Denver", 39.7392, -104.9903);
        city.save(RuntimeEnvironment.getApplication());
        ForecastLocation harbor = new ForecastLocation("Harbor", 37.8, -122.47);
        harbor.setTideStationId("9410040");
        harbor.save(RuntimeEnvironment.getApplication());
        NoaaWeatherActivity activity = Screens.main();
        LocationFragment fragment = Screens.shown(activity, "location");
        GoogleMap map = map(fragment);
        // With no camera stored yet, the map starts at latitude 39.833333.
        assertEquals(39.833333, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(1, titled(map, "Denver").size());
        // Each location marker is tagged with its location id.
        assertEquals(city.getId(), titled(map, "Denver").get(0).getTag());
        // The location with a tide station gets a different icon from the plain one.
        assertTrue(titled(map, "Denver").get(0).getIcon() != titled(map, "Harbor").get(0).getIcon());

        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_map_satellite_type));
        activity.showMap(45.0, -100.0, -1);
        // onPause is called by hand before the restart; the new activity's map then shows latitude
        // 45, zoom 7 and the satellite type.
        fragment.onPause();
        NoaaWeatherActivity restarted = Screens.main();
        GoogleMap again = map(Screens.shown(restarted, "location"));
        assertEquals(45.0, again.getCameraPosition().target.latitude, 1e-6);
        assertEquals(7f, again.getCameraPosition().zoom, 0);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, again.getMapType());
    }

    @Test
    public void tapPlacesANamedMarkerAndLongPressClearsIt() {
        NoaaWeatherActivity activity = Screens.main();
        LocationFragment fragment = Screens.shown(activity, "location");
        GoogleMap map = map(fragment);
        map.clickMap(new LatLng(39.7392, -104.9903));
        // The tap places the marker at once, but its title comes later from the lookup, so the
        // test waits for it.
        Marker tap = fragment.selectedMarker;
        Idle.until(() -> tap.getTitle().startsWith("Area 39.74N"));
        // The snippet gives the elevation in feet and in metres.
        assertTrue(tap.getSnippet(), tap.getSnippet().matches("\\d+ ft / \\d+ m"));
        assertTrue(tap.isInfoWindowShown());

        // Clicking the info window opens the forecast for the tapped point.
        map.clickInfoWindow(tap);
        BaseForecastFragment forecast = Screens.shown(activity, "forecast");
        assertEquals(39.7392, forecast.getLatitude(), 1e-6);

        // A second activity with Paris as the place; a tap there is titled with city and country.
        Screens.place("Paris", "IDF", "France", 48.8566, 2.3522);
        NoaaWeatherActivity second = Screens.main();
        LocationFragment other = Screens.shown(second, "location");
        GoogleMap otherMap = map(other);
        otherMap.clickMap(new LatLng(48.8566, 2.3522));
        Marker paris = other.selectedMarker;
        Idle.until(() -> "Paris, France".equals(paris.getTitle()));
        // A long click anywhere clears the selected marker and takes it off the map.
        otherMap.longClickMap(new LatLng(0, 0));
        assertNull(other.selectedMarker);
        assertFalse(otherMap.getMarkers().contains(paris));

        // a point the geocoder can't name ends as a failed lookup does
        org.robolectric.Shadows.shadowOf(app.forecast.LocationLookup.getGeocoder(second)).setFromLocation(java.util.Collections.emptyList());
        otherMap.clickMap(new LatLng(31.5, -140.25));
        Marker sea = other.selectedMarker;
        Idle.until(() -> "Not available".equals(sea.getTitle()));
    }

    @Test
    public void mapTypesAndCustomStyle() {
        LocationFragment fragment = Screens.shown(Screens.main(), "location");
        GoogleMap map = map(fragment);
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_map_hybrid_type));
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_map_terrain_type));
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_map_custom_type));
        // The custom type is the normal map type plus a style JSON.
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        assertTrue(map.getMapStyle().getJson().contains("geometry"));
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_map_normal_type));
        // Switching back to normal removes the style.
        assertNull(map.getMapStyle());
    }

    @Test
    public void imageryLayersShowFramesAndLegends() {
        NoaaWeatherActivity activity = Screens.main();
        LocationFragment fragment = Screens.shown(activity, "location");
        GoogleMap map = map(fragment);
        // Each of the four layers must add at least one ground overlay and show the legend.
        for (int id : new int[]{R.id.menu_radar_precipitation, R.id.menu_radar_clouds, R.id.menu_radar_wind, R.id.menu_radar_alerts}) {
            fragment.onOptionsItemSelected(new RoboMenuItem(id));
            Idle.until(() -> !map.getGroundOverlays().isEmpty() && fragment.legendContainer.getVisibility() == View.VISIBLE);
        }
        // the play button cycles the frames and shows their times
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_radar_precipitation));
        fragment.playButton.performClick();
        // Playing puts more than one frame on the map as overlays.
        Idle.until(() -> map.getGroundOverlays().size() > 1);
        Idle.until(() -> ((TextView) fragment.statusText).getText().length() > 0);
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_radar_off));
        // The legend hides at once, while the test waits for the overlays to go.
        assertEquals(View.GONE, fragment.legendContainer.getVisibility());
        Idle.until(() -> map.getGroundOverlays().isEmpty());
    }

    @Test
    public void tideStationsAreClusteredAndOpenTheirChart() {
        NoaaWeatherActivity activity = Screens.main();
        LocationFragment fragment = Screens.shown(activity, "location");
        GoogleMap map = map(fragment);
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_radar_tide));
        // More than three markers shows the tide layer has drawn its clusters or stations.
        Idle.until(() -> map.getMarkers().size() > 3);
        // Zoom 12 near 44.6, -67.2 is close enough for single stations, titled "Tide Station", to
        // appear.
        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(44.6, -67.2), 12));
        Idle.until(() -> {
            for (Marker m : map.getMarkers()) if (m.getTitle() != null && m.getTitle().startsWith("Tide Station")) return true;
            return false;
        });
        Marker station = null;
        // If several stations match, the last one found is used.
        for (Marker m : map.getMarkers()) if (m.getTitle() != null && m.getTitle().startsWith("Tide Station")) station = m;
        assertNotNull(station);
        // The tap selects the station, and the info window click opens its chart.
        map.clickMarker(station);
        map.clickInfoWindow(station);
        TideFragment chart = Screens.shown(activity, "tide_chart");
        // The chart's id is "941" plus the part of the title after "Tide Station ", so "Tide
        // Station 0002" gives "9410002".
        assertEquals("941" + station.getTitle().substring("Tide Station ".length()), chart.getStationId());
    }

    @Test
    public void myLocationFollowsFixesAfterTheGrantAndAnotherPlaceClearsTheTapMarker() {
        NoaaWeatherActivity activity = Screens.main();
        LocationFragment fragment = Screens.shown(activity, "location");
        GoogleMap map = map(fragment);
        // A fix is set before the grant, so my-location has a position once it is enabled.
        Screens.fix(39.0, -105.0);
        // Request code 200 with result 0, PERMISSION_GRANTED, for fine location.
        activity.onRequestPermissionsResult(200, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        assertTrue(map.isMyLocationEnabled());
        android.location.Location moved = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        moved.setLatitude(40.0);
        moved.setLongitude(-106.0);
        // One second later than now, so this fix counts as the newer one.
        moved.setTime(System.currentTimeMillis() + 1000);
        org.robolectric.Shadows.shadowOf(activity.getSystemService(android.location.LocationManager.class)).simulateLocation(moved);
        Idle.until(() -> map.getMyLocation() != null && map.getMyLocation().getLatitude() == 40.0);

        // the tap marker outlives the map's view when a search shows a forecast in its place
        map.clickMap(new LatLng(39.0, -105.0));
        assertNotNull(fragment.selectedMarker);
        activity.onNewIntent(new android.content.Intent(android.content.Intent.ACTION_SEARCH).putExtra("query", "Missoula"));
        Screens.shown(activity, "forecast");
        // An intent carrying lat, lon and name shows Portland's forecast; the tap marker is then
        // cleared even though the map view is not on screen.
        activity.onNewIntent(new android.content.Intent().addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("lat", 45.5).putExtra("lon", -122.6).putExtra("name", "Portland"));
        Idle.until(() -> ((BaseForecastFragment) Screens.shown(activity, "forecast")).getLatitude() == 45.5);
        assertNull(fragment.selectedMarker);
    }
}
