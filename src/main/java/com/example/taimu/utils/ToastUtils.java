/*
 * Static toast helper that holds the application context. init must run before any showMessage
 * call, which the Application does in onCreate. After that, toasts can be shown from any screen
 * without holding a reference to an activity.
 */
package com.example.taimu.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtils {

    private static Context context;

    public static void init(Context ctx) {
        // Only the application context is kept, so no activity is retained by this static field.
        context = ctx.getApplicationContext();
    }

    public static void showMessage(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(int iconRes, String text) {
        // The icon variant builds its own view in code: a semi-transparent black horizontal row
        // with the icon on the left and white text beside it. Padding values are raw pixels.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setBackgroundColor(0xCC000000);
        layout.setPadding(24, 16, 24, 16);
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconRes);
        layout.addView(icon);
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setPadding(16, 0, 0, 0);
        layout.addView(tv);
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
}
