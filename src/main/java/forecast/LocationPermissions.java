/*
 * Answers whether the app holds fine, coarse or background location permission. Each answer comes
 * from one check of the granted state; nothing here requests a permission.
 */
package forecast;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * The location permissions the app holds.
 */
public final class LocationPermissions {
    private LocationPermissions() {
    }

    public static boolean hasFineLocation(Context context) {
        return granted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean hasCoarseLocation(Context context) {
        return granted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean hasBackgroundLocation(Context context) {
        // Before Android 10 background access was not a separate permission, so on those versions
        // this returns true even when no location permission is held.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || granted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    /** Whether location may be read from the background, where the widget and notifications run. */
    public static boolean hasLocationAccess(Context context) {
        // A foreground grant alone does not count here; on Android 10 and later only the
        // background grant makes this true.
        return hasBackgroundLocation(context);
    }

    private static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
