/*
 * Worker whose every run reports retry, so WorkManager reschedules it under its backoff policy
 * instead of marking it done.
 */
package renrovia.noaaweather.widget;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

public final class DummyWorker extends Worker {
    public DummyWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        return Result.retry();
    }
}
