package settings;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import renrovia.noaaweather.R;

/**
 * The app's preferences; the personalized-ads choice is left out once the ad-free purchase is
 * made (argument is_purchased).
 */
public class SettingsFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
        Preference ads = findPreference(getString(R.string.personalizedAdPreference));
        if (ads != null && getArguments() != null && getArguments().getBoolean("is_purchased")) {
            ads.setVisible(false);
        }
    }
}
