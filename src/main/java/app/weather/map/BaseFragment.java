package app.weather.map;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Base of the main screen's fragments: reports the screen, with the imagery it shows, to
 * analytics.
 */
public abstract class BaseFragment extends Fragment {

    /** The imagery on show, for analytics; null for screens without imagery. */
    public String getImageTypeName() {
        return null;
    }

    /** Reports the screen and its imagery to analytics. */
    protected void onImageTypeChanged() {
        if (getActivity() == null) return;
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, getClass().getSimpleName());
        if (getImageTypeName() != null) params.putString("image_type", getImageTypeName());
        FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }
}
