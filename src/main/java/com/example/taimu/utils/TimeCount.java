package com.example.taimu.utils;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Counts down on a button: disabled and showing the seconds left, then back to its first text.
 */
public class TimeCount extends CountDownTimer {

    private final Button button;
    private final CharSequence text;

    public TimeCount(long millisInFuture, long countDownInterval, Button button) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.text = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        button.setText((millisUntilFinished / 1000) + "秒");
    }

    @Override
    public void onFinish() {
        button.setEnabled(true);
        button.setText(text);
    }
}
