// Stand-in for Google Maps (play-services-maps draws no map here: its renderer lives in Google Play services).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.Marker;

/** A plain view that owns one GoogleMap and draws its markers and overlays as simple shapes. */
public class MapView extends FrameLayout {
    private final GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, GoogleMapOptions options) {
        super(context);
        map = new GoogleMap(this);
        map.getUiSettings().setZoomControlsEnabled(options != null && options.zoomControlsEnabled);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(170, 211, 223));
    }

    /** The map is handed over on the main thread, after the call returns. */
    public void getMapAsync(OnMapReadyCallback callback) {
        post(() -> callback.onMapReady(map));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = map.getProjection();
        for (GroundOverlay overlay : map.getGroundOverlays()) {
            if (overlay.isVisible() && overlay.getImage() != null && overlay.getBounds() != null) {
                Point sw = projection.toScreenLocation(overlay.getBounds().southwest);
                Point ne = projection.toScreenLocation(overlay.getBounds().northeast);
                paint.setAlpha((int) (255 * (1 - overlay.getTransparency())));
                canvas.drawBitmap(overlay.getImage().getBitmap(), null, new android.graphics.Rect(sw.x, ne.y, ne.x, sw.y), paint);
            }
        }
        paint.setAlpha(255);
        for (Marker marker : map.getMarkers()) {
            if (!marker.isVisible()) continue;
            Point p = projection.toScreenLocation(marker.getPosition());
            if (marker.getIcon() != null) {
                // The icon is centred on the position here, ignoring the marker's anchor (bottom
                // centre by default in Google Maps) and its z-index.
                canvas.drawBitmap(marker.getIcon().getBitmap(), p.x - marker.getIcon().getBitmap().getWidth() / 2f,
                        p.y - marker.getIcon().getBitmap().getHeight() / 2f, paint);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(p.x, p.y, 12, paint);
            }
        }
    }

    /**
     * Each lifecycle call is ignored in this stub, unlike Google Maps, whose MapView needs them
     * all forwarded from the host.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
