package com.example.taimu;

import android.app.Application;

import com.example.taimu.utils.ToastUtils;

import org.xutils.x;

public class TaimuApplication extends Application {

    // the tracker server's address; runs and tests point it at the stand-in
    public static String server = System.getProperty("taimu.server", "http://203.0.113.10");

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        ToastUtils.init(this);
    }
}
