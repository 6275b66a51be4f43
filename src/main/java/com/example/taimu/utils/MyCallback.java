/*
 * Adapter for xUtils string callbacks. A subclass implements only onSucces; failures are logged,
 * and cancel and finish do nothing unless overridden.
 */
package com.example.taimu.utils;

import android.util.Log;

import org.xutils.common.Callback;

public abstract class MyCallback implements Callback.CommonCallback<String> {

    public abstract void onSucces(String result);

    @Override
    public void onSuccess(String result) {
        onSucces(result);
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        Log.e("MyCallback", "request failed: " + ex, ex);
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
