package com.b.b;

import android.util.Log;

/**
 * Stand-in for a logging library that no registry serves: the app calls only e(String), and this
 * writes the message to android.util.Log.
 */
public class a_2 {
    public static void e(String msg) {
        Log.e("a_2", String.valueOf(msg));
    }
}
