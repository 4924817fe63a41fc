/*
 * Checks the elevation overlay under Robolectric. Built from the dark Material theme it is enabled
 * and brightens the theme's surface color, while it returns other colors unchanged and gives zero
 * alpha at zero elevation. Built from the light theme it is disabled and returns colors as they
 * came in.
 */
package overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.ContextThemeWrapper;

import com.google.android.material.color.MaterialColors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ElevationOverlayTest {
    @Test
    public void lightensOnlyTheSurfaceOfADarkTheme() {
        ContextThemeWrapper dark = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), com.google.android.material.R.style.Theme_MaterialComponents);
        ElevationOverlay overlay = new ElevationOverlay(dark);
        int surface = MaterialColors.getColor(dark, com.google.android.material.R.attr.colorSurface, 0);
        assertTrue(overlay.isEnabled());
        // The elevation is 8 dp turned into pixels by the display density, so with a density of 2
        // the overlay gets 16; a larger red channel shows the color was lightened.
        int raised = overlay.overlayIfSurface(surface, 8 * dark.getResources().getDisplayMetrics().density);
        assertTrue(Color.red(raised) > Color.red(surface));
        // Red is not the surface color, so it comes back unchanged even though the overlay is
        // enabled.
        assertEquals(Color.RED, overlay.overlayIfSurface(Color.RED, 8));
        assertEquals(0f, overlay.calculateOverlayAlpha(0), 0);
        // Built directly with a density of 2f, an elevation of 16 is expected to give an alpha of
        // about 0.119, within 0.001.
        assertEquals(0.119f, new ElevationOverlay(true, Color.WHITE, 0, surface, 2f).calculateOverlayAlpha(16), 0.001f);

        ContextThemeWrapper light = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), com.google.android.material.R.style.Theme_MaterialComponents_Light);
        ElevationOverlay lightOverlay = new ElevationOverlay(light);
        assertFalse(lightOverlay.isEnabled());
        assertEquals(Color.WHITE, lightOverlay.overlayIfSurface(Color.WHITE, 8));
        // compositeOverlay, called directly at elevation 24, must return a color other than the
        // plain surface.
        assertNotEquals(surface, overlay.compositeOverlay(surface, 24));
    }
}
