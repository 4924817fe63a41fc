/*
 * Adapts a TideStation to the map clustering library's ClusterItem, so the marker's position comes
 * from the station's coordinates and its title from the station's name.
 */
package app.tide;

import kotlin.jvm.internal.Intrinsics;
import com.google.android.gms.maps.model.LatLng;

import com.google.maps.android.clustering.ClusterItem;

public final class TideClusterItem implements ClusterItem {
    private final TideStation tideStation;

    public TideClusterItem(TideStation tideStation) {
        // A null station fails here at construction, so every getter below can use the station
        // without a check.
        Intrinsics.checkNotNullParameter(tideStation, "tideStation");
        this.tideStation = tideStation;
    }

    /**
     * getZIndex() and getSnippet() return null, so nothing beyond position and title is supplied.
     */
    @Override
    public Float getZIndex() {
        return null;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    public final TideStation getTideStation() {
        return this.tideStation;
    }

    @Override
    public LatLng getPosition() {
        // A new LatLng is built on each call rather than stored.
        return new LatLng(this.tideStation.getLat(), this.tideStation.getLon());
    }

    @Override
    public String getTitle() {
        return this.tideStation.getName();
    }
}
