package app.tide;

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
        V4.l_2.e(context, "context");
        V4.l_2.e(map, "map");
        V4.l_2.e(clusterManager, "clusterManager");
        this.clusterManager = clusterManager;
        // The drawable is converted to a bitmap once, at its intrinsic size, and that descriptor
        // is reused for every marker.
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_baseline_copyright_24);
        V4.l_2.b(drawable);
        a_2 descriptor = w2.b_2.a(DrawableKt.toBitmap(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), null));
        V4.l_2.d(descriptor, "fromBitmap(...)");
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
        V4.l_2.e(item, "item");
        V4.l_2.e(markerOptions, "markerOptions");
        // The base defaults are applied first so the icon set next replaces theirs.
        super.U(item, markerOptions);
        markerOptions.Q(this.icon);
    }

    protected void styleSelectedMarker(TideClusterItem clusterItem, w2.g_2 marker) {
        V4.l_2.e(clusterItem, "clusterItem");
        V4.l_2.e(marker, "marker");
        // Base styling runs before the selection check, so the reopened info window reflects the
        // final marker state.
        super.W(clusterItem, marker);
        // Show the info window again for the currently selected station
        if (V4.l_2.a(clusterItem.getTideStation().getId(), this.clusterManager.getSelectedStationId())) {
            marker.n();
        }
    }
}
