/*
 * Wraps android.util.Log and tags each message with the simple name of the class passed to
 * loggerFor.
 */
package com.mobile.biosign.helpers.androidpermissions.helpers;

import android.util.Log;

public class Logger {

    private String LOG_TAG;

    private Logger(Class<?> clazz) {
        LOG_TAG = clazz.getSimpleName();
    }

    public static Logger loggerFor(Class<?> clazz) {
        return new Logger(clazz);
    }

    public void i(String text) {
    }

    public void e(String text) {
        Log.e(LOG_TAG, text);
    }

}
