package forecast;

import android.content.Context;
import android.text.Html;

import renrovia.noaaweather.R;

/**
 * Texts of the about and disclaimer dialogs.
 */
public final class AboutContent {
    private AboutContent() {
    }

    /** Where the app's data comes from, with links. */
    public static final class Source {
        private Source() {
        }

        public static CharSequence getText(Context context) {
            return Html.fromHtml(context.getString(R.string.weather_data_source), Html.FROM_HTML_MODE_LEGACY);
        }
    }
}
