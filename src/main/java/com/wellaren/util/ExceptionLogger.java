/*
 * Logs an exception with its stack trace at error level under the tag ExceptionLogger; a null
 * message prints as "null".
 */
package com.wellaren.util;

import android.util.Log;

public final class ExceptionLogger {

    private static final String TAG = "ExceptionLogger";

    private ExceptionLogger() {
    }

    public static void log(Exception e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
