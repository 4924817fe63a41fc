/*
 * Turns coordinates into a named Place and a place name into coordinates through one shared
 * platform Geocoder set to the US locale. Blocking lookups run on a single-thread executor shared
 * by every caller, so they run one at a time in the order they were submitted. On API 33 and
 * above, name lookups use the geocoder's own listener instead. Each async path posts exactly one
 * result to the main looper, and a failure or an empty result arrives as a null Place. toPlace
 * builds the display name in both directions, and isUnitedStates reads the country code kept in
 * the Place.
 */
package app.forecast;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import weather.Logger;

/**
 * Names places and finds them by name through the platform geocoder.
 */
public final class LocationLookup {
    private static final String TAG = "LocationLookup";
    /**
     * The single thread means queued lookups never run at the same time. The executor is static
     * and lasts as long as the process.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The geocoder is created lazily by getGeocoder and reused for every later call.
     */
    private static Geocoder geocoder;

    private LocationLookup() {
    }

    /**
     * A geocoded place. toString() is its display name.
     */
    public static final class Place {
        public final double latitude;
        public final double longitude;
        private final String name;
        private final String countryCode;

        /**
         * The constructor is package-private, and within this class only toPlace creates Places.
         */
        Place(double latitude, double longitude, String name, String countryCode) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.name = name;
            this.countryCode = countryCode;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public interface PlaceCallback {
        /** place is null when nothing was found. */
        void onPlaceFound(Place place);
    }

    /** The one geocoder of the app. */
    public static synchronized Geocoder getGeocoder(Context context) {
        if (geocoder == null) {
            // Building it from the application context keeps the static field from holding a
            // shorter-lived context such as an activity.
            geocoder = new Geocoder(context.getApplicationContext(), Locale.US);
        }
        return geocoder;
    }

    /**
     * The name is taken from the locality, then the sub-admin area, then the feature name. The
     * state is appended for US addresses and the country for others: locality Springfield in the
     * US with admin area Illinois gives "Springfield, Illinois", and Lyon in France gives "Lyon,
     * France". If nothing is found, the first address line is used, or an empty string.
     */
    private static Place toPlace(Address address, double latitude, double longitude) {
        String name = address.getLocality();
        if (TextUtils.isEmpty(name)) name = address.getSubAdminArea();
        if (TextUtils.isEmpty(name)) name = address.getFeatureName();
        String region = "US".equals(address.getCountryCode()) ? address.getAdminArea() : address.getCountryName();
        if (TextUtils.isEmpty(name)) name = region;
        else if (!TextUtils.isEmpty(region)) name = name + ", " + region;
        if (TextUtils.isEmpty(name)) name = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "";
        return new Place(latitude, longitude, name, address.getCountryCode());
    }

    /**
     * Blocking; null when the geocoder finds nothing or fails.
     */
    public static Place reverseGeocode(Context context, double latitude, double longitude) {
        try {
            List<Address> addresses = getGeocoder(context).getFromLocation(latitude, longitude, 1);
            // At most one result is requested. The Place keeps the coordinates that were asked
            // for, not the address's own coordinates.
            return addresses == null || addresses.isEmpty() ? null : toPlace(addresses.get(0), latitude, longitude);
        } catch (IOException | IllegalArgumentException e) {
            Logger.errorWithThrowable(TAG, e);
            return null;
        }
    }

    public static boolean isUnitedStates(Place place) {
        // A null place counts as outside the US.
        return place != null && "US".equals(place.countryCode);
    }

    /** The callback runs on the main thread. */
    public static void reverseGeocodeAsync(Context context, double latitude, double longitude, PlaceCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        // The lookup blocks the executor thread rather than the caller, and its result is handed
        // back through the main looper.
        executor.execute(() -> {
            Place place = reverseGeocode(context, latitude, longitude);
            main.post(() -> callback.onPlaceFound(place));
        });
    }

    /** Finds the first place with that name; the callback runs on the main thread. */
    public static void geocodeNameAsync(Context context, String name, PlaceCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        Geocoder coder = getGeocoder(context);
        // The listener form exists only from API 33. Its results are also posted to the main
        // looper, so callbacks run on the same thread in both branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            coder.getFromLocationName(name, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    main.post(() -> callback.onPlaceFound(first(addresses)));
                }

                @Override
                public void onError(String message) {
                    // Errors still call back with null, so a caller always gets exactly one
                    // answer.
                    Logger.error(TAG, message);
                    main.post(() -> callback.onPlaceFound(null));
                }
            });
        } else {
            executor.execute(() -> {
                Place place = null;
                try {
                    place = first(coder.getFromLocationName(name, 1));
                } catch (IOException | IllegalArgumentException e) {
                    Logger.errorWithThrowable(TAG, e);
                }
                // The lambda cannot capture place because it is reassigned, so its final value is
                // copied into found.
                Place found = place;
                main.post(() -> callback.onPlaceFound(found));
            });
        }
    }

    private static Place first(List<Address> addresses) {
        // A first address without a latitude counts as not found, because a Place needs
        // coordinates.
        if (addresses == null || addresses.isEmpty() || !addresses.get(0).hasLatitude()) return null;
        Address address = addresses.get(0);
        return toPlace(address, address.getLatitude(), address.getLongitude());
    }
}
