/*
 * Stand-in for the app-update library's log, written when the options turn it on.
 */
package com.azhon.appupdate.utils;

import android.util.Log;

public final class LogUtil {
    public static boolean enabled;

    public static void d(String tag, String message) {
        if (enabled) Log.d(tag, message);
    }
}
