/*
 * Tints surface-colored backgrounds to show elevation by layering the overlay color over them,
 * with an alpha that grows logarithmically with elevation in density-independent units, then a
 * faint accent layer. The Context constructor reads all settings from theme attributes, and
 * overlayIfSurface applies the tint only when the overlay is enabled and the background matches
 * the surface color.
 */
package overlay;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

public class ElevationOverlay {
    // Alpha of the accent color layered over elevated surfaces
    private static final int OVERLAY_ALPHA = (int) Math.round(0.02 * 255);
    private final boolean enabled;
    private final int overlayColor;
    private final int elevationColor;
    private final int surfaceColor;
    private final float density;

    public ElevationOverlay(Context context) {
        // Missing theme attributes fall back to disabled and color 0.
        this(MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false), MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0), MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0), MaterialColors.getColor(context, R.attr.colorSurface, 0), context.getResources().getDisplayMetrics().density);
    }

    private boolean isSurfaceColor(int color) {
        // The alpha is forced to 255 so a translucent background still matches an opaque surface
        // color.
        return ColorUtils.setAlphaComponent(color, 255) == this.surfaceColor;
    }

    public float calculateOverlayAlpha(float elevation) {
        // Zero or negative density or elevation gives no tint, which also keeps the division below
        // from running with a zero density.
        if (this.density <= 0.0f || elevation <= 0.0f) {
            return 0.0f;
        }
        // Elevation is divided by density to get dp; with density 2 and elevation 8, log1p(4) ≈
        // 1.609, times 4.5 ≈ 7.24, plus 2 ≈ 9.24, over 100 ≈ 0.092, capped at 1.
        return Math.min(((((float) Math.log1p(elevation / this.density)) * 4.5f) + 2.0f) / 100.0f, 1.0f);
    }

    public int compositeOverlay(int backgroundColor, float elevation) {
        float overlayAlpha = calculateOverlayAlpha(elevation);
        int backgroundAlpha = Color.alpha(backgroundColor);
        // Blending runs on an opaque copy of the background; its original alpha is put back on
        // return.
        int color = MaterialColors.layer(ColorUtils.setAlphaComponent(backgroundColor, 255), this.overlayColor, overlayAlpha);
        // The accent layer is skipped when there is no elevation tint or the accent color is 0.
        if (overlayAlpha > 0.0f && this.elevationColor != 0) {
            color = MaterialColors.layer(color, ColorUtils.setAlphaComponent(this.elevationColor, OVERLAY_ALPHA));
        }
        return ColorUtils.setAlphaComponent(color, backgroundAlpha);
    }

    public int overlayIfSurface(int backgroundColor, float elevation) {
        return (this.enabled && isSurfaceColor(backgroundColor)) ? compositeOverlay(backgroundColor, elevation) : backgroundColor;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public ElevationOverlay(boolean enabled, int overlayColor, int elevationColor, int surfaceColor, float displayDensity) {
        this.enabled = enabled;
        this.overlayColor = overlayColor;
        this.elevationColor = elevationColor;
        this.surfaceColor = surfaceColor;
        this.density = displayDensity;
    }
}
