package com.galsaza.action.log;

import android.content.Context;
import android.util.Log;

/**
 * Holder of the app's logger.
 */
public class LogUtil {

    /**
     * The app's logger, over android.util.Log. Safe from any thread.
     */
    public static class AppLogger {

        /**
         * Read and written only inside init, under the class lock.
         */
        private static boolean started = false;

        /** Marks the start of logging once; later calls do nothing. */
        public static synchronized void init(Context context) {
            // Later calls, even with another context, log nothing.
            if (!started) {
                started = true;
                Log.i("AppLogger", "logging started for " + context.getPackageName());
            }
        }

        public static void log(String tag, String msg) {
            // String.valueOf makes a null msg log as the text "null". log and debug both write at
            // debug level.
            Log.d(tag, String.valueOf(msg));
        }

        public static void debug(String tag, String msg) {
            Log.d(tag, String.valueOf(msg));
        }

        public static void info(String tag, String msg) {
            Log.i(tag, String.valueOf(msg));
        }

        public static void error(String tag, String msg) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
