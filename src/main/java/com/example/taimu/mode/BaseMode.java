/*
 * Common reply envelope parsed with Gson. A reply counts as successful only when its status string
 * is exactly "200".
 */
package com.example.taimu.mode;

import com.google.gson.Gson;

public class BaseMode {

    private String status;
    private String msg;

    public static BaseMode init(String json) {
        return new Gson().fromJson(json, BaseMode.class);
    }

    public String getMsg() {
        return msg;
    }

    public boolean isOk() {
        return "200".equals(status);
    }
}
