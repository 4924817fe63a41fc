/*
 * Keeps one process-wide FirebaseAnalytics instance in a static field; Companion.initialize gets
 * it from an application Context and stores it through setAnalytics, replacing any earlier
 * instance.
 */
package app.forecast;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public abstract class AnalyticsHolder {
    private static FirebaseAnalytics analytics;

    public static final Companion Companion = new Companion();

    public static final void setAnalytics(FirebaseAnalytics firebaseAnalytics) {
        AnalyticsHolder.analytics = firebaseAnalytics;
    }

    public static final class Companion {
        private Companion() {
        }

        public final void initialize(Context appContext) {
            AnalyticsHolder.setAnalytics(FirebaseAnalytics.getInstance(appContext));
        }
    }
}
