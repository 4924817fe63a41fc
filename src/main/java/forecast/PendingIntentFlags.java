package forecast;

import android.app.PendingIntent;

/**
 * The flags every PendingIntent of the app carries: immutable, as Android 12 and later require.
 */
public final class PendingIntentFlags {
    private PendingIntentFlags() {
    }

    public static int flags() {
        return PendingIntent.FLAG_IMMUTABLE;
    }
}
