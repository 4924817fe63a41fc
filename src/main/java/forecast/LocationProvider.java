package forecast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.maps.LocationSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's location from the platform's location providers; also the map's location source.
 */
public class LocationProvider implements LocationSource, LocationListener {
    private static final long MIN_TIME_MS = 60_000;
    private static final float MIN_DISTANCE_M = 100;

    private final Context context;
    private final LocationManager locationManager;
    private final List<OnLocationChangedListener> listeners = new ArrayList<>();
    private Location lastLocation;

    public LocationProvider(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    private List<String> usableProviders() {
        List<String> providers = new ArrayList<>();
        if (LocationPermissions.hasFineLocation(context) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if ((LocationPermissions.hasFineLocation(context) || LocationPermissions.hasCoarseLocation(context))
                && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        return providers;
    }

    /** The newest fix known, from updates or the providers' last known locations; null without one. */
    @SuppressLint("MissingPermission")
    public Location getLastLocation() {
        for (String provider : usableProviders()) {
            Location known = locationManager.getLastKnownLocation(provider);
            if (known != null && (lastLocation == null || known.getTime() > lastLocation.getTime())) {
                lastLocation = known;
            }
        }
        return lastLocation;
    }

    /**
     * The listener gets the last fix at once, when there is one, and every new one. Updates are
     * requested again each time (a new request replaces the old one), so a listener added after
     * the permission was granted starts them.
     */
    @SuppressLint("MissingPermission")
    public void addListener(OnLocationChangedListener listener) {
        for (String provider : usableProviders()) {
            locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
        }
        listeners.add(listener);
        Location location = getLastLocation();
        if (location != null) {
            listener.onLocationChanged(location);
        }
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        addListener(listener);
    }

    /** Stops the updates and forgets the listeners. */
    @Override
    public void deactivate() {
        locationManager.removeUpdates(this);
        listeners.clear();
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        for (OnLocationChangedListener listener : new ArrayList<>(listeners)) {
            listener.onLocationChanged(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
