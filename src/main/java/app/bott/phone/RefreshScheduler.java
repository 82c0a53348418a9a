package app.bott.phone;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

/**
 * Schedules the background widget refresh.
 *
 * Periodic work can't run more often than every 15 minutes, so that
 * is the interval used.
 */
final class RefreshScheduler {
    private static final String NAME = "bott-widgets";

    private RefreshScheduler() {}

    /** Refresh only while a connection is available — a widget that
     *  can't reach its source should stay quiet, not retry. */
    private static Constraints online() {
        return new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
    }

    static void schedule(Context c) {
        PeriodicWorkRequest req = new PeriodicWorkRequest.Builder(
                RefreshWorker.class, 15, TimeUnit.MINUTES)
                .setConstraints(online())
                .build();
        // KEEP leaves an existing schedule alone, so calling this on every app launch doesn't
        // restart the 15-minute clock.
        WorkManager.getInstance(c).enqueueUniquePeriodicWork(
                NAME, ExistingPeriodicWorkPolicy.KEEP, req);
    }

    /** Refresh as soon as the system allows — right after the
     *  first widget is added. */
    static void now(Context c) {
        later(c, 0);
    }

    /** Poll again after a moment rather than waiting a quarter of an
     *  hour — used to keep the live-work widget close to real time
     *  while something is actually running. */
    static void later(Context c, long seconds) {
        OneTimeWorkRequest req = new OneTimeWorkRequest.Builder(RefreshWorker.class)
                .setInitialDelay(seconds, TimeUnit.SECONDS)
                .setConstraints(online())
                .build();
        // REPLACE cancels a pending one-shot, so repeated calls push the run back instead of
        // queueing several. The separate name keeps it from touching the periodic work.
        WorkManager.getInstance(c).enqueueUniqueWork(
                NAME + "-once", ExistingWorkPolicy.REPLACE, req);
    }

    static void cancel(Context c) {
        // Both names, so neither the periodic nor a pending one-shot refresh survives.
        WorkManager.getInstance(c).cancelUniqueWork(NAME);
        WorkManager.getInstance(c).cancelUniqueWork(NAME + "-once");
    }
}
