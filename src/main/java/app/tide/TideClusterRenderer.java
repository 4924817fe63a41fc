/*
 * Draws tide stations through the clustering library's default renderer, giving every
 * single-station marker one shared icon and reopening the info window of the station the layer
 * reports as selected. The icon bitmap is built once in the constructor and reused for every
 * marker. Both overridden callbacks cast the item and hand it to a protected helper that first
 * runs the default behavior, then adds its own step.
 */
package app.tide;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableKt;

import renrovia.noaaweather.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import tide.TideStationLayer;

public final class TideClusterRenderer extends DefaultClusterRenderer {
    private final TideStationLayer clusterManager;
    private final BitmapDescriptor icon;

    public TideClusterRenderer(Context context, GoogleMap map, TideStationLayer clusterManager) {
        super(context, map, clusterManager);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(map, "map");
        Intrinsics.checkNotNullParameter(clusterManager, "clusterManager");
        this.clusterManager = clusterManager;
        // The drawable is turned into a bitmap at its intrinsic size; if the resource lookup
        // returns null, checkNotNull throws and the renderer is never built.
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_baseline_copyright_24);
        Intrinsics.checkNotNull(drawable);
        this.icon = BitmapDescriptorFactory.fromBitmap(DrawableKt.toBitmap(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), null));
    }

    @Override
    public void onBeforeClusterItemRendered(ClusterItem item, MarkerOptions markerOptions) {
        // The cast assumes every item in this layer is a TideClusterItem; any other item type
        // throws ClassCastException.
        configureItemOptions((TideClusterItem) item, markerOptions);
    }

    @Override
    public void onClusterItemRendered(ClusterItem item, Marker marker) {
        styleSelectedMarker((TideClusterItem) item, marker);
    }

    protected void configureItemOptions(TideClusterItem item, MarkerOptions markerOptions) {
        Intrinsics.checkNotNullParameter(item, "item");
        Intrinsics.checkNotNullParameter(markerOptions, "markerOptions");
        // The default options are applied first, so the icon set afterwards replaces any icon they
        // set.
        super.onBeforeClusterItemRendered(item, markerOptions);
        markerOptions.icon(this.icon);
    }

    protected void styleSelectedMarker(TideClusterItem clusterItem, Marker marker) {
        Intrinsics.checkNotNullParameter(clusterItem, "clusterItem");
        Intrinsics.checkNotNullParameter(marker, "marker");
        // The default rendering runs before the selection check, so the info window is shown on a
        // fully set up marker.
        super.onClusterItemRendered(clusterItem, marker);
        // Show the info window again for the currently selected station
        if (Intrinsics.areEqual(clusterItem.getTideStation().getId(), this.clusterManager.getSelectedStationId())) {
            // Station ids are never null, so a null selected id matches no station and no window
            // opens.
            marker.showInfoWindow();
        }
    }
}
