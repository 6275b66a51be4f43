package com.logging.core;

import android.util.Log;

/**
 * Stand-in for a logging library that no registry serves: the app calls only e(String), and this
 * writes the message to android.util.Log.
 */
public class LogPrinter {
    public static void e(String msg) {
        Log.e("LogPrinter", String.valueOf(msg));
    }
}
