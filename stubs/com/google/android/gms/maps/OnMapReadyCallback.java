// Stand-in for Google Maps (play-services-maps draws no map here: its renderer lives in Google Play services).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
