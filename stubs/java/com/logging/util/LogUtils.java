package com.logging.util;

import android.util.Log;

/**
 * Stand-in for a logging library that no registry serves: the app calls only e(String), and this
 * writes the message to android.util.Log.
 */
public class LogUtils {
    public static void e(String msg) {
        Log.e("LogUtils", String.valueOf(msg));
    }
}
