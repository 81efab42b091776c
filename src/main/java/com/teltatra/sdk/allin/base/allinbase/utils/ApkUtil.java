/*
 * Answers questions about installed packages through PackageManager: whether a package is
 * installed, whether it is enabled, and the coarse API level reported for the Kwai app. All three
 * go through one lookup helper that turns every failure into null. The public methods then map
 * that null to false or to API_LEVEL_NOT_INSTALLED.
 */
package com.teltatra.sdk.allin.base.allinbase.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;

/**
 * 应用安装信息: PackageManager queries. From Android 11 on, a package is visible only when the
 * manifest names it under &lt;queries&gt;.
 */
public final class ApkUtil {

    private static final String TAG = "ApkUtil";

    /**
     * Returned by {@link #getKwaiAppSupportAPILevel} when the app is missing.
     */
    public static final int API_LEVEL_NOT_INSTALLED = -1;
    /**
     * Returned by {@link #getKwaiAppSupportAPILevel} when the app is installed: where the Kwai app
     * declares its API level is its own contract, which is not known here, so the level counts as
     * unknown (below every level a caller asks for).
     */
    public static final int API_LEVEL_UNKNOWN = 0;

    private ApkUtil() {
    }

    /**
     * Returns null for bad input, for a package that is missing or not visible, and for any other
     * failure, so callers only ever test for null.
     */
    private static ApplicationInfo getApplicationInfo(Context context, String packageName) {
        // A null context or package name, or an empty name, is treated as not installed without
        // asking the PackageManager.
        if (context == null || packageName == null || packageName.isEmpty()) {
            return null;
        }
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        } catch (Exception e) {
            Flog.e(TAG, "[getApplicationInfo] " + packageName + " " + e.getMessage());
            return null;
        }
    }

    /**
     * @return true when the package is installed
     */
    public static boolean appInstalled(Context context, String packageName) {
        return getApplicationInfo(context, packageName) != null;
    }

    /**
     * @return true when the package is installed and enabled, so it can be launched
     */
    public static boolean validateApp(Context context, String packageName) {
        ApplicationInfo info = getApplicationInfo(context, packageName);
        // An installed app that has been disabled in system settings counts as invalid, because it
        // cannot be launched.
        return info != null && info.enabled;
    }

    /**
     * @return {@link #API_LEVEL_NOT_INSTALLED} or {@link #API_LEVEL_UNKNOWN}; both are below the
     * level 2 that Kwai app authorisation needs
     */
    public static int getKwaiAppSupportAPILevel(Context context, String packageName) {
        // For example, a missing package returns -1; an installed one returns 0. Either value
        // fails a check for level 2.
        if (!appInstalled(context, packageName)) {
            return API_LEVEL_NOT_INSTALLED;
        }
        Flog.d(TAG, "[getKwaiAppSupportAPILevel] " + packageName + " installed, API level unknown");
        return API_LEVEL_UNKNOWN;
    }
}
