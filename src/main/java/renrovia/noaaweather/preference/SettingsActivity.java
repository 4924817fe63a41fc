/*
 * Shows the settings screen: it applies the app theme, shows an up arrow titled with the settings
 * label, and places one SettingsFragment in the settings container, passing along the launching
 * intent's extras.
 */
package renrovia.noaaweather.preference;

import settings.SettingsFragment;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import renrovia.noaaweather.NoaaWeather;
import renrovia.noaaweather.R;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so that the inflated
        // layout and action bar use it.
        setTheme(NoaaWeather.getThemeStyle());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Set up the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.menu_settings);

        // After a rotation or a process restore, the fragment manager has already re-added the
        // fragment, so it is found here.
        SettingsFragment settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.settings_container);

        // Add the settings fragment only if it isn't there yet
        if (settingsFragment == null) {
            SettingsFragment fragment = new SettingsFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().
                    beginTransaction().
                    add(R.id.settings_container, fragment, null).
                    commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this activity instead of starting a parent screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
