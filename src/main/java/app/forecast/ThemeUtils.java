package app.forecast;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

/**
 * Reads values of the current theme.
 */
public final class ThemeUtils {
    private ThemeUtils() {
    }

    /** The theme's colour for the attribute, such as android.R.attr.textColor; black without one. */
    public static int resolveColor(Context context, int attr) {
        if (context == null) return Color.BLACK;
        TypedArray values = context.obtainStyledAttributes(new int[]{attr});
        try {
            return values.getColor(0, Color.BLACK);
        } finally {
            values.recycle();
        }
    }
}
