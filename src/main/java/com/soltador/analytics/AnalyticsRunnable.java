/*
 * Runs a caller's task on a new thread, and only when App Center Analytics reports itself enabled.
 * initAndStart wraps the task and starts the thread; run checks the flag, then executes the task,
 * logging instead of rethrowing any Exception it raises.
 */
package com.soltador.analytics;

import android.util.Log;

import com.microsoft.appcenter.analytics.Analytics;

public class AnalyticsRunnable implements Runnable {

    private static final String TAG = AnalyticsRunnable.class.getSimpleName();

    public interface rInterface {
        void execute();
    }

    private rInterface task;

    @Override
    public void run() {

        // get() blocks until the enabled flag is known, and that wait happens on the new thread.
        if ( Analytics.isEnabled().get().equals(Boolean.TRUE) ) {
            try {
                task.execute();
            } catch (Exception e) {
                Log.e(TAG, "AnalyticsRunnable.run(): " + e.getMessage());
            }
        }
    }

    public static void initAndStart(rInterface task) {

        AnalyticsRunnable analyticsRunnable = new AnalyticsRunnable();
        analyticsRunnable.task = task;
        Thread t = new Thread(analyticsRunnable);
        t.start();
    }

}
