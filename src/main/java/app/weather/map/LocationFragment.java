/*
 * Shows a map with the user's saved forecast locations, a single tap marker whose place name and
 * forecast location are looked up in the background, an animated weather overlay and a tide
 * station layer. onCreateView builds the MapView, and ensureMapReady asks for the map
 * asynchronously. onMapReady then wires the listeners, builds both marker collections from the
 * tide layer's MarkerManager, creates the RadarOverlay and calls restoreMapState. The camera, map
 * type, imagery source, last tapped point and selected tide station are written to
 * NoaaWeather.preferences in onPause and read back when the map is ready. The imagerySource value
 * decides which menu item is checked, whether the legend shows, and whether updatePlayState loads
 * an overlay layer or tide stations.
 */
package app.weather.map;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableKt;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.collections.MarkerManager;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CancellationException;

import app.forecast.ForecastClient;
import app.forecast.LocationLookup;
import app.radar.RadarOverlay;
import app.tide.TideClusterItem;
import tide.TideStationLayer;
import tide.TideStationLoader;
import kotlin.Unit;
import renrovia.noaaweather.NoaaWeather;
import renrovia.noaaweather.NoaaWeatherActivity;
import renrovia.noaaweather.R;
import renrovia.noaaweather.data.BaseForecastLocation;
import renrovia.noaaweather.data.ForecastLocation;
import weather.Logger;
import weather.WeatherUnits;

/**
 * The fragment registers itself as the map's click, long-click and camera-idle listener, and as
 * the info window listener for both marker collections and the tide cluster items. Its dialog
 * callbacks handle a progress dialog and a prompt whose positive button opens a store listing.
 */
public class LocationFragment extends BaseFragment implements
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapLongClickListener,
        GoogleMap.OnMapClickListener, ClusterManager.OnClusterItemInfoWindowClickListener,
        DialogInterface.OnClickListener, OnMapReadyCallback, DialogInterface.OnCancelListener, View.OnClickListener, GoogleMap.OnCameraIdleListener {
    private static final String LOG_TAG = "LocationFragment";
    /**
     * Set in onActivityCreated; the info window and station handlers need it to navigate to
     * forecasts and tide charts.
     */
    private NoaaWeatherActivity weatherActivity = null;
    ProgressDialog progressDialog;
    /**
     * Created once in onCreate and reused for every tap: placeMarker cancels any running load,
     * sets the new position and forces a reload.
     */
    ForecastLoadTask forecastLoader = null;
    private TideStationLoader tideStationLoader = new TideStationLoader();
    private MapView mapView;
    private GoogleMap googleMap = null;
    /**
     * The one tap marker, held in tapMarkers. It outlives onDestroyView, so restoreMapState can
     * copy it into the new map's collection.
     */
    Marker selectedMarker = null;
    LocationSource locationSource;
    RadarOverlay overlayController = null;
    ProgressBar progressBar = null;
    View legendContainer = null;
    ImageView legendImage;
    FloatingActionButton playButton;
    /**
     * Starts true and is flipped by the play button. It survives recreation under
     * "is_play_button_paused" and is passed to RadarOverlay.loadLayer.
     */
    private boolean paused = true;
    /**
     * Uptime in milliseconds of the latest camera-idle event; onCameraIdle uses it to reload the
     * overlay only after the camera stops moving.
     */
    private long lastTapTime = 0;
    private MapStyleOptions mapStyle;
    /**
     * True when the normal map is drawn with mapStyle. saveMapState stores this as map type 100
     * because no GoogleMap constant stands for it.
     */
    private boolean useCustomStyle;
    private TideStationLayer tideStationLayer;
    TextView statusText;
    private MarkerManager.Collection tapMarkers;
    private MarkerManager.Collection locationMarkers;
    private Drawable pauseDrawable;
    private Drawable playDrawable;
    /**
     * Static, so the bitmaps built by loadIcons are shared by every instance of this fragment and
     * are only built while still null.
     */
    private static BitmapDescriptor tideMarkerIcon;
    private static BitmapDescriptor playMarkerIcon;
    /**
     * Picks the imagery: 0 none, 1 to 4 the overlay kinds named in getImageTypeName, 5 tide
     * stations. It is also the index of the matching item in imageryMenu, so the submenu order
     * must follow these numbers.
     */
    int imagerySource = 0;
    Menu optionsMenu;
    SubMenu imageryMenu;

    /**
     * Renders each drawable to a bitmap at its intrinsic size, because marker icons need a
     * BitmapDescriptor. The null checks limit this to the first call that finds an icon missing.
     */
    private static void loadIcons(Context context) {
        if (playMarkerIcon == null) {
            Drawable playDrawable = ContextCompat.getDrawable(context, R.drawable.play_ring);
            Bitmap playBitmap = DrawableKt.toBitmap(playDrawable, playDrawable.getIntrinsicWidth(), playDrawable.getIntrinsicHeight(), null);
            playMarkerIcon = BitmapDescriptorFactory.fromBitmap(playBitmap);
        }
        if (tideMarkerIcon == null) {
            Drawable tideDrawable = ContextCompat.getDrawable(context, R.drawable.tide_circle);
            Bitmap tideBitmap = DrawableKt.toBitmap(tideDrawable, tideDrawable.getIntrinsicWidth(), tideDrawable.getIntrinsicHeight(), null);
            tideMarkerIcon = BitmapDescriptorFactory.fromBitmap(tideBitmap);
        }
    }

    /**
     * Success callback for tideStationLoader; it returns null because the Kotlin function type
     * expects a Unit result. The stations are always stored, but they are shown only if tide mode
     * is still selected when the load finishes.
     */
    private Unit onLocationsLoaded(List locations) {
        if (tideStationLayer != null) {
            tideStationLayer.setStations(locations);
            if (imagerySource == 5) {
                tideStationLayer.showStations();
            }
        }
        return null;
    }

    private Unit onLoadError(Throwable t) {
        // onDestroy cancels the tide loader, which reports a CancellationException; that case is
        // not an error and gets no toast.
        if (t instanceof CancellationException) return null;
        Logger.errorWithThrowable(LOG_TAG, t);
        // The toast needs a context, and it appears only while the fragment is visible to the
        // user.
        if (getContext() != null && isVisible()) {
            Toast.makeText(getContext(), R.string.tide_stations_load_error, Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    /**
     * Switches the legend placeholder height between the small and expanded dimensions. Any height
     * other than the small one, including a value set elsewhere, becomes small.
     */
    private void toggleLegendSize(View legendView) {
        int smallHeight = getResources().getDimensionPixelSize(R.dimen.forecastLegendImageHeight);
        int largeHeight = getResources().getDimensionPixelSize(R.dimen.forecastLegendImageHeightExpanded);
        if (overlayController.getPlaceholder() == smallHeight) {
            overlayController.setPlaceholder(largeHeight);
        } else {
            overlayController.setPlaceholder(smallHeight);
        }
    }

    /**
     * Gives the overlay controller the current views and resets the legend to the small height.
     * The legend shows only for overlay sources 1 to 4; for none (0) and tide (5) it is hidden and
     * its image is cleared.
     */
    private void updateLegend() {
        if (overlayController != null) {
            overlayController.setTimeView(statusText);
            overlayController.setProgressBar(progressBar);
            overlayController.setPlaceholder(getResources().getDimensionPixelSize(R.dimen.forecastLegendImageHeight));
            overlayController.setLegendView(legendImage);
            if (imagerySource > 0 && imagerySource != 5) {
                legendContainer.setVisibility(View.VISIBLE);
                legendImage.setVisibility(View.VISIBLE);
            } else {
                legendContainer.setVisibility(View.GONE);
                legendImage.setVisibility(View.GONE);
                legendImage.setImageDrawable(null);
            }
        }
    }

    /**
     * A loader used without a LoaderManager: onCreate registers its listener directly, and
     * placeMarker drives it with setPosition then forceLoad.
     */
    private static class ForecastLoadTask extends AsyncTaskLoader<LookupResult> {
        LatLng position = null;

        public ForecastLoadTask(Context context) {
            super(context);
        }

        @Override
        public LookupResult loadInBackground() {
            // With no position the result stays null, and the listener then titles the marker "Not
            // available".
            LookupResult result = null;
            if (position != null) {
                result = new LookupResult();
                result.position = position;
                LocationLookup.Place place = LocationLookup.reverseGeocode(getContext(), position.latitude, position.longitude);
                // US points get a forecast location from ForecastClient, which uses the shared
                // HTTP client and cache database. On IOException the error is logged and reported,
                // and location stays null.
                if (LocationLookup.isUnitedStates(place)) {
                    try {
                        ForecastClient forecastClient = new ForecastClient(NoaaWeather.getHttpClient(), NoaaWeather.getCacheDatabase());
                        result.location = forecastClient.fetchLocation(position.latitude, position.longitude);
                    } catch (IOException e) {
                        Logger.errorWithThrowable(LOG_TAG, e);
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                } else if (place != null) {
                    result.location = new ForecastLocation(place.toString(), position.latitude, position.longitude);
                }
            }
            return result;
        }

        public void setPosition(LatLng position) {
            this.position = position;
        }
    }

    /**
     * Pairs the lookup outcome with the position that was requested, so the listener can tell
     * whether the result still belongs to the current marker.
     */
    private static class LookupResult {
        BaseForecastLocation location;
        LatLng position;
    }

    /**
     * Applies finished lookups to selectedMarker. An AsyncTaskLoader delivers its result on the
     * main thread, so the marker can be changed here.
     */
    private class ForecastLoadListener implements Loader.OnLoadCompleteListener<LookupResult> {
        @Override
        public void onLoadComplete(Loader<LookupResult> loader, LookupResult data) {
            handleLookup(loader, data);
        }

        public void handleLookup(Loader<LookupResult> loader, LookupResult data) {
            // If the marker was cleared while the lookup ran, the result is dropped.
            if (selectedMarker != null) {
                if (data != null && data.location != null) {
                    // ignore results for a marker that has since moved
                    if (selectedMarker.getPosition().latitude != data.position.latitude
                            || selectedMarker.getPosition().longitude != data.position.longitude) {
                        return;
                    }
                    if (data.location.getName() != null) {
                        selectedMarker.setTitle(data.location.getName());
                        // The marker moves to the coordinates the lookup returned, which can
                        // differ from the point that was tapped.
                        selectedMarker.setPosition(new LatLng(data.location.getLatitude(), data.location.getLongitude()));
                        // A height below zero means unknown. Otherwise the snippet holds the
                        // height formatted twice by WeatherUnits.formatAltitude, with modes 0 and
                        // 1, joined as "a / b".
                        if (data.location.getHeight() > -1) {
                            selectedMarker.setSnippet(
                                    String.format("%s / %s",
                                            WeatherUnits.formatAltitude(data.location.getHeight(), 0),
                                            WeatherUnits.formatAltitude(data.location.getHeight(), 1)));
                        }
                    } else {
                        selectedMarker.setTitle("Not available");
                    }
                    // Showing an open info window again redraws it with the new title and snippet.
                    if (selectedMarker.isInfoWindowShown()) {
                        selectedMarker.showInfoWindow();
                    }

                } else {
                    // Reached when loadInBackground had no position, when a US lookup threw
                    // IOException and left location null, or when the geocoder named no place.
                    selectedMarker.setTitle("Not available");

                }
            }
        }
    }


    /**
     * Applies the current imagerySource and the paused flag. The overlay layer is reloaded for the
     * source, and the tide layer is filled or shown in mode 5 and hidden otherwise.
     */
    private void updatePlayState() {
        onImageTypeChanged();

        if (overlayController != null) {
            if (!paused) {
                overlayController.loadLayer(imagerySource, false);
            } else {
                overlayController.loadLayer(imagerySource, true);
            }
        }

        // On the first tide load the layer is not showing yet, so the stations are fetched;
        // onLocationsLoaded shows them once they arrive.
        if (imagerySource == 5) {
            if (tideStationLayer != null) {
                if (!tideStationLayer.isShowingStations()) {
                    loadTideData();
                } else {
                    tideStationLayer.showStations();
                }
            }
        } else {
            if (tideStationLayer != null) {
                tideStationLayer.hideStations();
            }
        }
    }

    /**
     * Results come back through the two method references: onLocationsLoaded on success,
     * onLoadError on failure or cancel.
     */
    private void loadTideData() {
        tideStationLoader.load(getContext(), this::onLocationsLoaded, this::onLoadError);
    }

    /**
     * Clears the collection first, so calls from both onMapReady and onInitialLocation do not
     * stack duplicate markers. Each marker's tag is the location id that onInfoWindowClick reads
     * back.
     */
    private void addLocationMarkers() {
        if (googleMap != null) {
            locationMarkers.clear();
            List<ForecastLocation> locations = ForecastLocation.listAll();
            if (locations != null) {
                for (ForecastLocation location : locations) {
                    locationMarkers.addMarker(new MarkerOptions()
                            .position(new LatLng(location.getLatitude(), location.getLongitude()))
                            .title(location.getName())
                            .snippet(location.getLocation())
                            .anchor(0.5F, 0.5F)
                            .icon(!TextUtils.isEmpty(location.getTideStationId()) ? tideMarkerIcon : playMarkerIcon))
                            .setTag(location.getId());
                }
            }
        }
    }

    /**
     * The first time, the map arrives through onMapReady, which restores state itself. Once
     * googleMap is set, state is restored at once. With no mapView and no map, restoreMapState
     * does nothing.
     */
    private void ensureMapReady() {
        if (googleMap == null && mapView != null) {
            mapView.getMapAsync(this);
        } else {
            restoreMapState();
        }


    }

    /**
     * Maps imagerySource to a name string; any value outside 1 to 5 falls back to the "none" name.
     */
    @Override
    public String getImageTypeName() {
        switch (imagerySource) {
            case 1:
                return "image_type_radar";
            case 2:
                return "image_type_cloud";
            case 3:
                return "image_type_wind";
            case 4:
                return "image_type_watches";
            case 5:
                return "image_type_tide_stations";
            default:
                return "image_type_none";
        }
    }

    /**
     * Keeps at most one tap marker. Any earlier marker is cleared, and the new one starts as
     * "Loading..." until the lookup finishes. The loader reads its position back from the marker
     * so the exact-equality check in the listener matches.
     */
    public void placeMarker(LatLng latLng) {
        if (googleMap != null) {
            if (selectedMarker != null) {
                tapMarkers.clear();
                selectedMarker = null;
            }
            selectedMarker = tapMarkers.addMarker(new MarkerOptions().position(latLng).title("Loading..."));
            forecastLoader.cancelLoad();
            forecastLoader.setPosition(selectedMarker.getPosition());
            forecastLoader.forceLoad();
        }
    }

    /**
     * Removes the tap marker and drops the tide station selection.
     */
    public void clearSelectedMarker() {
        if (selectedMarker != null) {
            // After onDestroyView the collection is gone while the marker is kept for the next view.
            if (tapMarkers != null) tapMarkers.clear();
            selectedMarker = null;
        }
        if (tideStationLayer != null) {
            tideStationLayer.clearSelection();
        }
    }

    public boolean isTideMode() {
        return imagerySource == 5;
    }

    /**
     * Opens the tide chart for the station behind a cluster item, passing its id, name and
     * coordinates to the activity.
     */
    public void openStationForecast(TideClusterItem stationItem) {
        weatherActivity.showTideChart(stationItem.getTideStation().getId(), stationItem.getTideStation().getName(),
                stationItem.getTideStation().getLat(), stationItem.getTideStation().getLon());
    }

    public void stopOverlayCycling() {
        if (overlayController != null) {
            overlayController.stopCycling();
        }
    }

    /**
     * Doubles are stored as their raw long bits, so coordinates come back exactly.
     * Double.MIN_VALUE marks a coordinate that was never saved, and a zoom of 0 keeps the current
     * zoom. With no saved point the camera moves to a fixed fallback point.
     */
    public void restoreMapState() {
        if (googleMap != null) {
            double mapLat = Double.longBitsToDouble(NoaaWeather.preferences.getLong("mapLatBits", Double.doubleToLongBits(Double.MIN_VALUE)));
            double mapLon = Double.longBitsToDouble(NoaaWeather.preferences.getLong("mapLonBits", Double.doubleToLongBits(Double.MIN_VALUE)));
            float zoom = NoaaWeather.preferences.getFloat("mapZoom", 0.0f);
            int type = NoaaWeather.preferences.getInt("mapType", -1);
            if (mapLat != Double.MIN_VALUE && mapLon != Double.MIN_VALUE) {
                if (zoom != 0f)
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mapLat, mapLon), zoom));
                else
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(mapLat, mapLon)));
            } else {
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(39.833333, -98.583333)));
            }
            MenuItem item = null;
            // With no saved type (-1), the map type and style are left unchanged. A saved type
            // with no matching branch checks no menu item.
            if (type != -1) {
                // 100 stands for the normal map drawn with the custom style
                if (type == 100) {
                    useCustomStyle = true;
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    googleMap.setMapStyle(mapStyle);
                    if (optionsMenu != null) {
                        item = optionsMenu.findItem(R.id.menu_map_custom_type);
                    }
                } else if (type == GoogleMap.MAP_TYPE_HYBRID) {
                    useCustomStyle = false;
                    googleMap.setMapType(type);
                    googleMap.setMapStyle(null);
                    if (optionsMenu != null) {
                        item = optionsMenu.findItem(R.id.menu_map_hybrid_type);
                    }
                } else if (type == GoogleMap.MAP_TYPE_SATELLITE) {
                    useCustomStyle = false;
                    googleMap.setMapType(type);
                    googleMap.setMapStyle(null);
                    if (optionsMenu != null) {
                        item = optionsMenu.findItem(R.id.menu_map_satellite_type);
                    }
                } else if (type == GoogleMap.MAP_TYPE_TERRAIN) {
                    useCustomStyle = false;
                    googleMap.setMapType(type);
                    googleMap.setMapStyle(null);
                    if (optionsMenu != null) {
                        item = optionsMenu.findItem(R.id.menu_map_terrain_type);
                    }
                } else if (type == GoogleMap.MAP_TYPE_NORMAL) {
                    useCustomStyle = false;
                    googleMap.setMapType(type);
                    googleMap.setMapStyle(null);
                    if (optionsMenu != null) {
                        item = optionsMenu.findItem(R.id.menu_map_normal_type);
                    }
                }
                if (item != null) {
                    item.setChecked(true);
                }
            }


            // imagerySource is always reread from preferences here. This is why onInitialLocation
            // writes its value to preferences before calling this method.
            imagerySource = NoaaWeather.preferences.getInt("imagerySource", 0);
            // Values 0 to 5 map directly to submenu positions; the bounds check keeps getItem from
            // reading past the six imagery entries.
            if (imageryMenu != null && imagerySource > -1 && imagerySource <= 5) {
                MenuItem radarItem = imageryMenu.getItem(imagerySource);
                if (radarItem != null) {
                    radarItem.setChecked(true);
                }
            }
            if (imagerySource > 0 && imagerySource != 5) {
                legendContainer.setVisibility(View.VISIBLE);
                legendImage.setVisibility(View.VISIBLE);
            } else {
                legendContainer.setVisibility(View.GONE);
                legendImage.setVisibility(View.GONE);
                legendImage.setImageDrawable(null);
            }

            // The old Marker belongs to the previous collection, so a copy is added to the current
            // tapMarkers. Its title and snippet are copied, and no new lookup starts.
            if (selectedMarker != null) {
                MarkerOptions options = new MarkerOptions().position(selectedMarker.getPosition())
                        .snippet(selectedMarker.getSnippet()).title(selectedMarker.getTitle());
                tapMarkers.clear();
                selectedMarker = tapMarkers.addMarker(options);
            } else {
                // With no live marker, the tapped point saved by saveMapState is placed again
                // through placeMarker, which starts a fresh lookup.
                double lat = Double.longBitsToDouble(NoaaWeather.preferences.getLong("last_tapped_lat_bits", Double.doubleToLongBits(Double.MIN_VALUE)));
                double lon = Double.longBitsToDouble(NoaaWeather.preferences.getLong("last_tapped_lon_bits", Double.doubleToLongBits(Double.MIN_VALUE)));
                if (lat != Double.MIN_VALUE && lon != Double.MIN_VALUE) {
                    placeMarker(new LatLng(lat, lon));
                }
            }

        }
    }

    public void refreshOverlay() {
        if (overlayController != null) {
            overlayController.startCycling();
        }
    }

    /**
     * Saves only while a map exists, so the camera values are real. The tapped point keys are
     * removed when there is no marker, so a cleared selection is not restored.
     */
    public void saveMapState() {
        if (googleMap != null) {
            SharedPreferences.Editor editor = NoaaWeather.preferences.edit();
            editor.putLong("mapLatBits", Double.doubleToLongBits(googleMap.getCameraPosition().target.latitude));
            editor.putLong("mapLonBits", Double.doubleToLongBits(googleMap.getCameraPosition().target.longitude));
            editor.putFloat("mapZoom", googleMap.getCameraPosition().zoom);
            editor.putInt("mapType", useCustomStyle ? 100 : googleMap.getMapType());
            editor.putInt("imagerySource", imagerySource);
            if (selectedMarker != null) {
                editor.putLong("last_tapped_lat_bits", Double.doubleToLongBits(selectedMarker.getPosition().latitude));
                editor.putLong("last_tapped_lon_bits", Double.doubleToLongBits(selectedMarker.getPosition().longitude));
            } else {
                editor.remove("last_tapped_lat_bits");
                editor.remove("last_tapped_lon_bits");
            }
            // The old station id is removed first, then rewritten if a tide layer exists.
            // SharedPreferences treats putString with null like remove, so having no selected
            // station also leaves the key absent.
            editor.remove("last_tapped_tide_station_id");
            if (tideStationLayer != null) {
                editor.putString("last_tapped_tide_station_id", tideStationLayer.getSelectedStationId());
            }
            editor.apply();
        }
    }

    /**
     * The source is kept even without a map, so onMapReady can enable it later once the fine
     * location permission is granted.
     */
    public void enableMyLocation(LocationSource locationSource) {
        this.locationSource = locationSource;
        if (googleMap != null) {
            googleMap.setLocationSource(locationSource);
            googleMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Called with the start-up location and imagery choice. The camera moves to zoom 7 when both
     * coordinates are set (not Double.MIN_VALUE). An imagery value below 0 keeps the saved source.
     * restoreMapState then reapplies the saved state.
     */
    public void onInitialLocation(double lat, double lon, int imagerySource) {
        if (lat != Double.MIN_VALUE && lon != Double.MIN_VALUE) {
            if (googleMap != null) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 7f));
            }
        }
        addLocationMarkers();
        if (imagerySource > -1) {
            SharedPreferences.Editor editor = NoaaWeather.preferences.edit();
            editor.putInt("imagerySource", imagerySource);
            editor.apply();
            this.imagerySource = imagerySource;
        }
        restoreMapState();
    }



    private static final int PERMISSION_REQUEST_LOCATION = 100;

    /**
     * Location markers carry a Long tag. Locations with a tide station open through showLocation,
     * and all other locations open by id. Tap markers have no such tag, so their forecast opens at
     * the marker's rounded coordinates.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        if (weatherActivity != null) {
            Object data = marker.getTag();
            ForecastLocation location;
            if (data instanceof Long) {
                Long locationId = (Long)data;
                location = ForecastLocation.findById(locationId);
                if (location != null && !TextUtils.isEmpty(location.getTideStationId())) {
                    weatherActivity.showLocation(location);
                } else {
                    weatherActivity.showForecastById(locationId);
                }
            } else {
                LatLng loc = marker.getPosition();
                // Rounds to 6 decimals; for example 37.1234567 becomes 37123456.7, then 37123457
                // after rounding, then 37.123457.
                LatLng adjusted = new LatLng(
                        Math.round(loc.latitude * 1E6) / 1E6,
                        Math.round(loc.longitude * 1E6) / 1E6
                );
                // A marker still titled "Loading..." passes an empty name, so the placeholder text
                // is never used as a place name.
                if (marker.getTitle().equals("Loading...")) {
                    weatherActivity.showForecastAtOptionalMap("", adjusted.latitude, adjusted.longitude, false);
                } else {
                    weatherActivity.showForecastAtOptionalMap(marker.getTitle(), adjusted.latitude, adjusted.longitude, false);
                }
            }
        }
    }

    /**
     * Clears the current selection: it drops the tap marker, closes the info windows of the
     * location markers and clears the tide station selection.
     */
    @Override
    public void onMapLongClick(LatLng latLng) {
        if (selectedMarker != null) {
            tapMarkers.clear();
            selectedMarker = null;
        }
        if (locationMarkers != null) {
            for (Marker marker : (Collection<Marker>) locationMarkers.getMarkers()) {
                marker.hideInfoWindow();
            }
        }
        tideStationLayer.clearSelection();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (googleMap == null) {
            return;
        }

        // The info window opens right away showing "Loading..."; the lookup listener later fills
        // in the title and redraws it.
        placeMarker(latLng);
        if (selectedMarker != null) {
            selectedMarker.showInfoWindow();
        }
    }

    @Override
    public void onClusterItemInfoWindowClick(ClusterItem item) {
        openStationForecast((TideClusterItem) item);
    }

    /**
     * The activity check skips setup when the map arrives after the fragment has detached. The
     * icons must exist before addLocationMarkers uses them.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        Activity activity = getActivity();
        if (activity == null) return;

        loadIcons(getContext());

        googleMap = map;
        if (googleMap != null) {
            if (locationSource != null && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                enableMyLocation(locationSource);
            }
            googleMap.getUiSettings().setRotateGesturesEnabled(false);
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            googleMap.getUiSettings().setTiltGesturesEnabled(false);
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            googleMap.setOnMapClickListener(this);
            googleMap.setOnMapLongClickListener(this);

            // The tide layer must come first, because both marker collections are created from its
            // MarkerManager and must exist before addLocationMarkers and restoreMapState use them.
            tideStationLayer = new TideStationLayer(getContext(), googleMap);
            // A station selection saved by saveMapState is applied once and then removed, so a
            // later onMapReady does not select it again.
            String savedStationId = NoaaWeather.preferences.getString("last_tapped_tide_station_id", null);
            if (savedStationId != null) {
                tideStationLayer.selectStation(savedStationId);
                NoaaWeather.preferences.edit().remove("last_tapped_tide_station_id").apply();
            }

            tapMarkers = tideStationLayer.getMarkerManager().newCollection();
            locationMarkers = tideStationLayer.getMarkerManager().newCollection();
            tapMarkers.setOnInfoWindowClickListener(this);
            locationMarkers.setOnInfoWindowClickListener(this);
            tideStationLayer.setOnClusterItemInfoWindowClickListener(this);

            addLocationMarkers();
            googleMap.setOnCameraIdleListener(this);

            overlayController = new RadarOverlay(getActivity(), googleMap);

            restoreMapState();
            updateLegend();
            refreshOverlay();
            // Tide mode needs updatePlayState here so that stations are loaded or shown for the
            // restored source.
            if (imagerySource == 5) {
                updatePlayState();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast assumes the host is a NoaaWeatherActivity; any other host throws
        // ClassCastException here.
        weatherActivity = (NoaaWeatherActivity) getActivity();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        progressDialog = null;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button acts; it opens the "market:" URI for the maps app listing.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.google.android.apps.maps"));
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style and the play and pause drawables are loaded once per fragment, before
        // onCreateView uses the drawables for the play button.
        mapStyle = MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.map_style);
        playDrawable = ContextCompat.getDrawable(getContext(), R.drawable.play);
        pauseDrawable = ContextCompat.getDrawable(getContext(), R.drawable.pause);

        if(mapView!=null) {
            mapView.onCreate(savedInstanceState);
        }
        setHasOptionsMenu(true);
        // Registered with id 0; every result from this loader goes to a new ForecastLoadListener
        // bound to this fragment.
        forecastLoader = new ForecastLoadTask(getActivity());
        forecastLoader.registerListener(0, new ForecastLoadListener());
    }

    /**
     * Keeps references to the menu and the imagery submenu so restoreMapState can check items once
     * the map is ready. If the menu is built before the map exists, the map-type items are left
     * for restoreMapState to check.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        optionsMenu = menu;
        inflater.inflate(R.menu.map_menu, menu);
        MenuItem radarMenuItem = menu.findItem(R.id.menu_map_image_type);
        imageryMenu = radarMenuItem.getSubMenu();
        if (imagerySource >= 0 && imagerySource <= 5) {
            MenuItem imageryItem = imageryMenu.getItem(imagerySource);
            imageryItem.setChecked(true);
        }
        if (googleMap != null) {
            if (useCustomStyle) {
                menu.findItem(R.id.menu_map_custom_type).setChecked(true);
            } else if (googleMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
                menu.findItem(R.id.menu_map_hybrid_type).setChecked(true);
            } else if (googleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
                menu.findItem(R.id.menu_map_satellite_type).setChecked(true);
            } else if (googleMap.getMapType() == GoogleMap.MAP_TYPE_TERRAIN) {
                menu.findItem(R.id.menu_map_terrain_type).setChecked(true);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The MapView is created in code and added to the map container, with a transparent view
        // stacked above it in the same container.
        View result = inflater.inflate(R.layout.location, container, false);
        GoogleMapOptions mapOptions = new GoogleMapOptions();
        mapOptions.zoomControlsEnabled(true);
        mapView = new MapView(getActivity(), mapOptions);
        ((ViewGroup) result.findViewById(R.id.map)).addView(mapView);
        View promptView = new View(getActivity());
        promptView.setBackgroundResource(android.R.color.transparent);
        ((ViewGroup) result.findViewById(R.id.map)).addView(promptView);
        if(mapView!=null) {
            mapView.onCreate(savedInstanceState);
        }
        legendContainer = result.findViewById(R.id.legendContainer);
        legendImage = result.findViewById(R.id.legend_image);
        legendImage.setOnClickListener(v -> toggleLegendSize(v));

        playButton = result.findViewById(R.id.playButton);
        // paused defaults to true; only a saved false value starts playback again after the
        // fragment is recreated.
        if (savedInstanceState != null && !savedInstanceState.getBoolean("is_play_button_paused", true)) {
            paused = false;
        }
        playButton.setImageDrawable(paused ? playDrawable : pauseDrawable);
        playButton.setOnClickListener(this);
        statusText = result.findViewById(R.id.status_text);
        progressBar = result.findViewById(R.id.progress_bar);
        return result;
    }

    /**
     * Cancelling the tide loader makes it report a CancellationException, which onLoadError
     * ignores. The forecast load is cancelled as well.
     */
    @Override
    public void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        tideStationLoader.cancel();
        forecastLoader.cancelLoad();
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Releases the map and everything tied to it, so the next onCreateView and onMapReady build
     * fresh objects. selectedMarker is kept so restoreMapState can add it back.
     */
    @Override
    public void onDestroyView() {
        if (overlayController != null) {
            overlayController.release();
            overlayController = null;
        }
        
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        
        googleMap = null;
        
        if (locationMarkers != null) {
            locationMarkers.clear();
            locationMarkers = null;
        }
        
        if (tapMarkers != null) {
            tapMarkers.clear();
            tapMarkers = null;
        }
        
        if (tideStationLayer != null) {
            tideStationLayer.clearItems();
            tideStationLayer = null;
        }
        
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    /**
     * Each map-type item sets useCustomStyle so that saveMapState records 100 for the custom
     * style. Each imagery item sets imagerySource before calling updatePlayState. Returning false
     * lets other handlers process items not matched here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_map_normal_type) {
            if (googleMap != null) {
                googleMap.setMapStyle(null);
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
            useCustomStyle = false;
            item.setChecked(true);
            return true;
        }
        if (item.getItemId() == R.id.menu_map_hybrid_type) {
            if (googleMap != null) {
                googleMap.setMapStyle(null);
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            }
            useCustomStyle = false;
            item.setChecked(true);
            return true;
        }
        if (item.getItemId() == R.id.menu_map_satellite_type) {
            if (googleMap != null) {
                googleMap.setMapStyle(null);
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            }
            useCustomStyle = false;
            item.setChecked(true);
            return true;
        }
        if (item.getItemId() == R.id.menu_map_terrain_type) {
            if (googleMap != null) {
                googleMap.setMapStyle(null);
                googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            }
            useCustomStyle = false;
            item.setChecked(true);
            return true;
        }
        // The custom style is drawn on the normal map type, which is why restoreMapState treats
        // type 100 the same way.
        if (item.getItemId() == R.id.menu_map_custom_type) {
            if (googleMap != null) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                googleMap.setMapStyle(mapStyle);
            }
            useCustomStyle = true;
            item.setChecked(true);
            return true;
        }
        if (item.getItemId() == R.id.menu_radar_off) {
            item.setChecked(true);
            legendContainer.setVisibility(View.GONE);
            legendImage.setVisibility(View.GONE);
            legendImage.setImageDrawable(null);
            imagerySource = 0;
            updatePlayState();
            return true;
        }
        if (item.getItemId() == R.id.menu_radar_precipitation) {
            item.setChecked(true);
            legendContainer.setVisibility(View.VISIBLE);
            legendImage.setVisibility(View.VISIBLE);
            imagerySource = 1;
            updatePlayState();
            return true;
        }

        if (item.getItemId() == R.id.menu_radar_clouds) {
            item.setChecked(true);
            legendContainer.setVisibility(View.VISIBLE);
            legendImage.setVisibility(View.VISIBLE);
            imagerySource = 2;
            updatePlayState();
            return true;
        }
        if (item.getItemId() == R.id.menu_radar_wind) {
            item.setChecked(true);
            legendContainer.setVisibility(View.VISIBLE);
            legendImage.setVisibility(View.VISIBLE);
            imagerySource = 3;
            updatePlayState();
            return true;
        }
        if (item.getItemId() == R.id.menu_radar_alerts) {
            item.setChecked(true);
            legendContainer.setVisibility(View.VISIBLE);
            legendImage.setVisibility(View.VISIBLE);
            imagerySource = 4;
            updatePlayState();
            return true;
        }
        if (item.getItemId() == R.id.menu_radar_tide) {
            item.setChecked(true);
            legendContainer.setVisibility(View.GONE);
            legendImage.setVisibility(View.GONE);
            legendImage.setImageDrawable(null);
            imagerySource = 5;
            updatePlayState();
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        // State is saved before mapView.onPause, while googleMap still points at the live map.
        stopOverlayCycling();
        saveMapState();
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Location is enabled only when this request granted exactly one permission and that
        // permission is fine location.
        if (requestCode == PERMISSION_REQUEST_LOCATION && permissions.length == 1 && grantResults.length == 1
                && Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0]) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            enableMyLocation(locationSource);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (weatherActivity != null) {
            weatherActivity.syncDrawerSelection();
        }
        if (mapView != null) {
            mapView.onResume();
        }
        // ensureMapReady runs after mapView.onResume, so the map is requested from a resumed view.
        ensureMapReady();
        refreshOverlay();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
        outState.putBoolean("is_play_button_paused", paused);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mapView != null) {
            mapView.onStop();
        }
    }

    /**
     * In tide mode the tide layer gets the event right away. Otherwise each idle records the time
     * and schedules a check one second later, so only the last idle in a burst reloads the
     * overlay. For example, idles at 0 and 400 ms give checks at 1000 (600 ms elapsed, skipped)
     * and 1400 (1000 ms elapsed, reloads).
     */
    @Override
    public void onCameraIdle() {
        if (imagerySource == 5) {
            tideStationLayer.onCameraIdle();
        } else {
            lastTapTime = SystemClock.uptimeMillis();
            // reload the overlay only once the camera has stayed put for a second
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if ((SystemClock.uptimeMillis() - lastTapTime) >= 1000) {
                        updatePlayState();
                    }
                }
            }, 1000);
        }
    }

    @Override
    public void onClick(View v) {
        // Flips the paused flag, swaps the button icon and reloads the layer so the overlay starts
        // or stops its animation.
        if (v == playButton) {
            paused = !paused;
            playButton.setImageDrawable(paused ? playDrawable : pauseDrawable);
            updatePlayState();
        }
    }
}
