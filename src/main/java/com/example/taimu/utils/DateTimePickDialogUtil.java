/*
 * The dialog is built, shown and returned in one call, so the caller can dismiss it. The TextView
 * serves as both input and output, and it is written only when the positive button is pressed;
 * cancelling leaves it unchanged.
 */
package com.example.taimu.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * A 24-hour time picker dialog that reads and writes a TextView's "HH:mm" text.
 */
public class DateTimePickDialogUtil {

    private final Activity activity;
    private final String title;

    public DateTimePickDialogUtil(Activity activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    public Dialog showTimePickDialog(final TextView textView) {
        final TimePicker timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(true);
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        // For example, " 7:05" gives the parts "7" and "05", so 7 and 5. "abc" gives a single
        // part, so parts[1] throws and the catch keeps the current time. "25:00" parses but fails
        // the range check.
        String[] parts = textView.getText().toString().trim().split(":");
        try {
            int h = Integer.parseInt(parts[0].trim());
            int m = Integer.parseInt(parts[1].trim());
            if (h >= 0 && h < 24 && m >= 0 && m < 60) {
                hour = h;
                minute = m;
            }
        } catch (RuntimeException e) {
            // not "HH:mm": start at the current time
        }
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(timePicker)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        timePicker.clearFocus(); // commits a value still being typed
                        // Padded to two digits, so hour 7 and minute 5 are written as "07:05",
                        // which the parsing above reads back.
                        textView.setText(String.format("%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
