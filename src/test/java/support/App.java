package support;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.List;

import renrovia.noaaweather.NoaaWeather;
import standin.WeatherServer;

/** Starts the app as a launcher does, against the stand-in server. */
public final class App {
    private App() {
    }

    /** Call before the application is created (in @BeforeClass). */
    public static void useServer() {
        try {
            System.setProperty(NoaaWeather.SERVER_PROPERTY, WeatherServer.start());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** WorkManager runs enqueued work at once, on the calling thread. */
    public static void synchronousWork() {
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    public static Intent launcherIntent() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        return main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
    }

    private static final List<ActivityController<?>> started = new java.util.ArrayList<>();

    /** Stops and destroys the activities started by start(), as leaving them does. */
    public static void closeAll() {
        for (ActivityController<?> controller : started) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished or destroyed by the test itself
            }
        }
        started.clear();
    }

    /** Starts the activity the intent names, to RESUMED, and runs the main looper. */
    @SuppressWarnings("unchecked")
    public static <T extends android.app.Activity> ActivityController<T> start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            started.add(controller);
            Idle.until(() -> true);
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
