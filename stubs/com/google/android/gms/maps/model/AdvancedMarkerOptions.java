// Stand-in for Google Maps (play-services-maps draws no map here: its renderer lives in Google Play services).
package com.google.android.gms.maps.model;

/** Named by android-maps-utils; the app makes no advanced markers. */
public class AdvancedMarkerOptions extends MarkerOptions {
}
