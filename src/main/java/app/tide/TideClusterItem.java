package app.tide;

import kotlin.jvm.internal.Intrinsics;
import com.google.android.gms.maps.model.LatLng;

import z4.b_2;

/**
 * Wraps one station for clustering. Position and title both come from the station.
 */
public final class TideClusterItem implements b_2 {
    private final TideStation tideStation;

    public TideClusterItem(TideStation tideStation) {
        Intrinsics.checkNotNullParameter(tideStation, "tideStation");
        this.tideStation = tideStation;
    }

    /**
     * a() and b() return null, so nothing beyond position and title is supplied.
     */
    @Override
    public Float a() {
        return null;
    }

    @Override
    public String b() {
        return null;
    }

    public final TideStation getTideStation() {
        return this.tideStation;
    }

    @Override
    public LatLng getPosition() {
        return new LatLng(this.tideStation.getLat(), this.tideStation.getLon());
    }

    @Override
    public String getTitle() {
        return this.tideStation.getName();
    }
}
