/*
 * Sends log lines to a sink set with setSink, or to Android Log when none is set. With a sink,
 * info and error both reach the same write method, so the level is dropped.
 */
package com.ixreno.manager.util;

import android.util.Log;

public class AppLog {

    public static void setSink(Sink sink) {
        AppLog.sink = sink;
    }

    /**
     * Static, so one sink serves the whole process; setting null restores Log output.
     */
    private static Sink sink = null;

    public static void info(String tag, String message) {
        if (null != sink) {
            sink.write(tag, message);
        } else {
            Log.i(tag, message);
        }
    }

    public static void error(String tag, String message) {
        if (null != sink) {
            sink.write(tag, message);
        } else {
            Log.e(tag, message);
        }
    }

    public static interface Sink {
        void write(String tag, String message);
    }

}
