/*
 * Immutable value type for a tide station holding an id, coordinates and display name, with
 * equality, hashing and text form all built from those four fields.
 */
package app.tide;

import kotlin.jvm.internal.Intrinsics;
public final class TideStation {
    private final String id;
    private final double lat;
    private final double lon;
    private final String name;

    public TideStation(String id, double lat, double lon, String name) {
        // Only id and name are checked for null; the coordinates are primitives and take any
        // double, including NaN.
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(name, "name");
        this.id = id;
        this.lat = lat;
        this.lon = lon;
        this.name = name;
    }

    public final String getId() {
        return this.id;
    }

    public final double getLat() {
        return this.lat;
    }

    public final double getLon() {
        return this.lon;
    }

    public final String getName() {
        return this.name;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TideStation)) {
            return false;
        }
        TideStation tideStation = (TideStation) other;
        if (!Intrinsics.areEqual(this.id, tideStation.id)) {
            return false;
        }
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // Double.hashCode, so equal stations always hash alike.
        if (Double.compare(this.lat, tideStation.lat) != 0) {
            return false;
        }
        if (Double.compare(this.lon, tideStation.lon) != 0) {
            return false;
        }
        return Intrinsics.areEqual(this.name, tideStation.name);
    }

    @Override
    public int hashCode() {
        // Each field is folded in with the multiplier 31, so stations that differ only in field
        // order still get different hashes.
        return (((((this.id.hashCode() * 31) + Double.hashCode(this.lat)) * 31) + Double.hashCode(this.lon)) * 31) + this.name.hashCode();
    }

    @Override
    public String toString() {
        return "TideStation(id=" + this.id + ", lat=" + this.lat + ", lon=" + this.lon + ", name=" + this.name + ")";
    }
}
