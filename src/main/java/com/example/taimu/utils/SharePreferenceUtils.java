/*
 * Thin wrapper over one private SharedPreferences file, named CONFIG unless another name is given.
 * Missing keys read as "" or false, and setters use commit, so the write has finished when they
 * return.
 */
package com.example.taimu.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtils {

    private final SharedPreferences sp;

    public SharePreferenceUtils(Context context) {
        this(context, "CONFIG");
    }

    public SharePreferenceUtils(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

    public void setString(String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }
}
