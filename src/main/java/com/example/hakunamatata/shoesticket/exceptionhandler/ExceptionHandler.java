/*
 * Logs an uncaught exception with the activity's class name and the thread's name, then chains to
 * the handler that was the default before it. Constructing it does not install it; it takes effect
 * only once passed to Thread.setDefaultUncaughtExceptionHandler.
 */
package com.example.hakunamatata.shoesticket.exceptionhandler;

import android.app.Activity;
import android.util.Log;

/**
 * Logs an uncaught exception with its stack trace, then hands it to the handler that was the
 * default before this one.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "ExceptionHandler";
    private final Activity activity;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public ExceptionHandler(Activity activity) {
        this.activity = activity;
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // One set by an earlier screen is passed over, so a crash is logged once and no old screen is kept.
        this.defaultHandler = before instanceof ExceptionHandler ? ((ExceptionHandler) before).defaultHandler : before;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e(TAG, "Uncaught exception in " + activity.getLocalClassName() + " on " + thread.getName(), throwable);
        // Chaining lets the earlier handler still run; on Android, that handler is what ends the
        // process. With none set, this one only logs.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
