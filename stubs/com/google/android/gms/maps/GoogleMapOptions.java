// Stand-in for Google Maps (play-services-maps draws no map here: its renderer lives in Google Play services).
package com.google.android.gms.maps;

public final class GoogleMapOptions {
    boolean zoomControlsEnabled;

    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        return this;
    }
}
