/*
 * Static helpers that pass a tag and message straight to Android's debug and info logs.
 */
package com.lanmerix.lib;

import android.util.Log;

public class ecLogUtil {
    public static void ecLogDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void ecLogInfo(String tag, String msg) {
        Log.i(tag, msg);
    }
}
