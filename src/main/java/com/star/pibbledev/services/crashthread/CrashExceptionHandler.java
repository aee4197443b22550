package com.star.pibbledev.services.crashthread;

import android.app.Activity;
import android.os.Process;
import android.util.Log;

import com.star.pibbledev.utils.MLog;

/**
 * Process-wide handler for uncaught exceptions, installed by every BaseActivity. It logs the
 * crash with the activity that installed it, then hands the exception to the handler that was
 * in place before the first CrashExceptionHandler (the platform one, which ends the process).
 */
public class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final static String TAG = "pbbCrashExceptionHandler";

    private final String activityName;
    private final Thread.UncaughtExceptionHandler originalHandler;

    public CrashExceptionHandler(Activity activity) {
        activityName = (activity != null) ? activity.getClass().getName() : "";

        // Each new activity installs a new handler. Keeping the platform handler rather than the
        // previous CrashExceptionHandler stops the handlers (and their activities) from chaining.
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current instanceof CrashExceptionHandler) {
            originalHandler = ((CrashExceptionHandler) current).originalHandler;
        } else {
            originalHandler = current;
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        MLog.e(TAG + ", uncaughtException in " + activityName + " on thread " + thread.getName()
                + " : " + Log.getStackTraceString(throwable));

        if (originalHandler != null) {
            originalHandler.uncaughtException(thread, throwable);
        } else {
            Process.killProcess(Process.myPid());
            System.exit(10);
        }
    }
}
