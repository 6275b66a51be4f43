/*
 * Converts density-independent pixels to the nearest whole pixel, e.g. 36 dp at density 2 gives
 * 72.
 */
package com.example.taimu.view.ui;

import android.content.res.Resources;
import android.util.TypedValue;

public class DisplayUtils {

    public static int dpToPx(float dp, Resources resources) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }
}
