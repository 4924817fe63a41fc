package app.tide;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableKt;

import renrovia.noaaweather.R;

import w2.a_2;

/**
 * Draws every tide station marker with one shared icon.
 */
public final class TideClusterRenderer extends B4.f_2 {
    private final TideClusterManager clusterManager;
    private final a_2 icon;

    public TideClusterRenderer(Context context, u2.c_2 map, TideClusterManager clusterManager) {
        super(context, map, clusterManager);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(map, "map");
        Intrinsics.checkNotNullParameter(clusterManager, "clusterManager");
        this.clusterManager = clusterManager;
        // The drawable is converted to a bitmap once, at its intrinsic size, and that descriptor
        // is reused for every marker.
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_baseline_copyright_24);
        Intrinsics.checkNotNull(drawable);
        a_2 descriptor = w2.b_2.a(DrawableKt.toBitmap(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), null));
        Intrinsics.checkNotNullExpressionValue(descriptor, "fromBitmap(...)");
        this.icon = descriptor;
    }

    @Override
    public void U(z4.b_2 item, w2.h_2 markerOptions) {
        // The cast assumes the cluster manager holds only TideClusterItem instances.
        configureItemOptions((TideClusterItem) item, markerOptions);
    }

    @Override
    public void W(z4.b_2 item, w2.g_2 marker) {
        styleSelectedMarker((TideClusterItem) item, marker);
    }

    protected void configureItemOptions(TideClusterItem item, w2.h_2 markerOptions) {
        Intrinsics.checkNotNullParameter(item, "item");
        Intrinsics.checkNotNullParameter(markerOptions, "markerOptions");
        // The base defaults are applied first so the icon set next replaces theirs.
        super.U(item, markerOptions);
        markerOptions.Q(this.icon);
    }

    protected void styleSelectedMarker(TideClusterItem clusterItem, w2.g_2 marker) {
        Intrinsics.checkNotNullParameter(clusterItem, "clusterItem");
        Intrinsics.checkNotNullParameter(marker, "marker");
        // Base styling runs before the selection check, so the reopened info window reflects the
        // final marker state.
        super.W(clusterItem, marker);
        // Show the info window again for the currently selected station
        if (Intrinsics.areEqual(clusterItem.getTideStation().getId(), this.clusterManager.getSelectedStationId())) {
            marker.n();
        }
    }
}
