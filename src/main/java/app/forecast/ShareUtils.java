package app.forecast;

import android.content.Context;
import android.content.Intent;

/**
 * The app's one way of sharing text.
 */
public final class ShareUtils {
    private ShareUtils() {
    }

    /** Opens the system's share chooser for the text; nothing happens without a context. */
    public static void share(Context context, String text) {
        if (context == null) return;
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(send, null));
    }
}
