// Stand-in for Places autocomplete (the served Places versions lack these classes): the app asks for the autocomplete screen with an intent and reads the picked place, or the error, from the result intent.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.os.Bundle;

/** The autocomplete screen; Google's search service isn't here, so it closes as cancelled. */
public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
