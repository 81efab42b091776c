/*
 * Reads the full display size in pixels from an activity's window manager.
 */
package com.teltatra.sdk.allin.base.allinbase.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕工具
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * @return {widthPx, heightPx} of the whole display in the current orientation
     */
    @SuppressWarnings("deprecation")
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics includes the status and navigation bars. In portrait on a 1080x2400
        // display the result is {1080, 2400}; in landscape it is {2400, 1080}.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
