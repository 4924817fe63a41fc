/*
 * Handles a pick from the inherited list by returning a home-screen shortcut to the caller; the
 * shortcut opens the main activity for the chosen location id and is labeled with the item's text.
 */
package renrovia.noaaweather.widget;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import java.util.Locale;

import renrovia.noaaweather.NoaaWeatherActivity;
import renrovia.noaaweather.R;

public class ShortcutActivity extends ListActivityBase {
    @Override
    public void onItemClick(AdapterView adapterView, View v, int position, long id) {
        Intent startIntent = new Intent(Intent.ACTION_VIEW, null,
                this, NoaaWeatherActivity.class);
        startIntent.putExtra("id", id);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);

        // The id-based URI serves as the shortcut's id, so each location yields a distinct
        // shortcut; Locale.ROOT keeps the digits ASCII whatever the device locale.
        String shortcutUri = String.format(Locale.ROOT, "renrovia://noaaweather/location?id=%d", id);
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(this, shortcutUri)
                .setIntent(startIntent)
                .setShortLabel(adapter.getItem(position).toString())
                .setIcon(IconCompat.createWithResource(this, R.drawable.icon_circle))
                .build();

        Intent shortcutIntent = ShortcutManagerCompat.createShortcutResultIntent(this, shortcut);

        // Hands the shortcut back through the activity result and closes, so the launcher that
        // started this activity receives it.
        setResult(RESULT_OK, shortcutIntent);
        finish();
    }
}
