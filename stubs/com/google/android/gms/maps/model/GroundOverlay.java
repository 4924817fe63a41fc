// Stand-in for Google Maps (play-services-maps draws no map here: its renderer lives in Google Play services).
package com.google.android.gms.maps.model;

import java.util.List;

public final class GroundOverlay {
    private final List<GroundOverlay> owner;
    private final BitmapDescriptor image;
    private final LatLngBounds bounds;
    private final float transparency;
    private boolean visible;

    /** Made by GoogleMap.addGroundOverlay; owner is the map's overlay list. */
    public GroundOverlay(GroundOverlayOptions options, List<GroundOverlay> owner) {
        this.owner = owner;
        image = options.image;
        bounds = options.bounds;
        transparency = options.transparency;
        visible = options.visible;
    }

    public BitmapDescriptor getImage() {
        return image;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public float getTransparency() {
        return transparency;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        synchronized (owner) {
            owner.remove(this);
        }
    }
}
