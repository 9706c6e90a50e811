package com.galvonex.logging;

import android.util.Log;

/**
 * The app's one log sink. Lines go to the Android log under their tag; reports are structured
 * records, written as one line under the tag "Report".
 */
public final class Logger {

    private Logger() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }

    public static void report(String key, RequestLog requestLog) {
        Log.i("Report", key + requestLog);
    }
}
