/*
 * Runtime permission helper for one activity. checkPermissions tells whether every permission is
 * already granted, permissionsCheck asks the user, and verifyPermissions reads the results handed
 * back to the activity's onRequestPermissionsResult.
 */
package com.example.taimu.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionHelper {

    private final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean checkPermissions(String[] permissions) {
        // An empty array makes this return true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    public void permissionsCheck(int requestCode, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public boolean verifyPermissions(int[] grantResults) {
        // A null or empty result array counts as denied.
        if (grantResults == null || grantResults.length == 0)
            return false;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }
}
