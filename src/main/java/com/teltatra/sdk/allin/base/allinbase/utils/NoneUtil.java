/*
 * Null-safe check that an activity can still host windows or views.
 */
package com.teltatra.sdk.allin.base.allinbase.utils;

import android.app.Activity;

/**
 * 判空工具
 */
public final class NoneUtil {

    private NoneUtil() {
    }

    /**
     * @return true when the activity is non-null and neither finishing nor destroyed
     */
    public static boolean isValidActivity(Activity activity) {
        // isDestroyed() returns true after onDestroy, even when isFinishing() is already false
        // again.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
