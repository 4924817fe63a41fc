package support;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Runs before each test's application is set up (registered in META-INF/services).
 * <p>
 * A phone's runtime has a default uncaught-exception handler, which Crashlytics hands errors on to;
 * without one, Crashlytics exits the test JVM. Here the measurement library's own thread can fail
 * HotSpot's verifier, so this handler prints such errors, as the JVM does.
 * <p>
 * It then waits for the background work that an earlier test left running (a forecast load, a
 * call, a coroutine): what that work posts to the main looper is dropped with the earlier test's
 * looper, not run in the next test before its application exists.
 */
public final class BackgroundWork implements TestEnvironmentLifecyclePlugin {
    private static final String[] WORKERS = {"AsyncTask #", "ModernAsyncTask #", "DefaultDispatcher-worker", "OkHttp ", "glide-"};

    @Override
    public void onSetupApplicationState() {
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                System.err.print("Exception in thread \"" + thread.getName() + "\" ");
                e.printStackTrace();
            });
        }
        long end = System.currentTimeMillis() + 15_000;
        while (busy() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static boolean busy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getState() != Thread.State.RUNNABLE) continue;
            for (String worker : WORKERS) {
                if (thread.getName().startsWith(worker)) return true;
            }
        }
        return false;
    }
}
