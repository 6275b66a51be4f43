/*
 * Base for the app's screens. After the platform's onCreate it lets xUtils bind the subclass's
 * layout and annotated views, opens the shared preference store, and makes the back arrow finish
 * the screen. Subclasses then use the title bar views, which are looked up lazily, plus one reused
 * progress dialog and a helper that sends a bare broadcast intent.
 */
package com.example.taimu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.taimu.R;
import com.example.taimu.utils.SharePreferenceUtils;

import org.xutils.x;

public class BaseActivity extends Activity {

    protected SharePreferenceUtils userPrefs;

    private ImageView leftView;
    private TextView rightView;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before any findViewById below, because the subclass's @ContentView layout
        // is set here and getLeftView would find nothing earlier.
        x.view().inject(this);
        userPrefs = new SharePreferenceUtils(this);
        ImageView back = getLeftView();
        // A subclass that already set its own listener on the back view keeps it. A layout without
        // left_iv gives null, and this step is skipped.
        if (back != null && !back.hasOnClickListeners()) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * The view is found once and cached. When the layout has no left_iv this returns null and
     * repeats the lookup on every call.
     */
    public ImageView getLeftView() {
        if (leftView == null) leftView = (ImageView) findViewById(R.id.left_iv);
        return leftView;
    }

    public TextView getRightView() {
        if (rightView == null) rightView = (TextView) findViewById(R.id.right_tv);
        return rightView;
    }

    /**
     * The text goes into the layout's own title TextView when there is one; otherwise it falls
     * back to the window title.
     */
    public void setTitle(String title) {
        View v = findViewById(R.id.title);
        if (v instanceof TextView) {
            ((TextView) v).setText(title);
        } else {
            super.setTitle(title);
        }
    }

    /**
     * Expects the layout to have right_tv. An iconRes of 0 means no icon, so the left drawable is
     * left as it was.
     */
    public void setRightButton(String text, int iconRes, View.OnClickListener l) {
        TextView right = getRightView();
        right.setText(text);
        if (iconRes != 0) right.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        right.setOnClickListener(l);
        right.setVisibility(View.VISIBLE);
    }

    public void showProgress(Context context) {
        showProgress(context, null);
    }

    /**
     * One dialog per activity is built on first use and then reused. Later calls only change the
     * message and never show it twice. The user cannot cancel it, so hideProgress must be called.
     */
    public void showProgress(Context context, String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    public void broadcastAction(String action) {
        sendBroadcast(new Intent(action));
    }
}
