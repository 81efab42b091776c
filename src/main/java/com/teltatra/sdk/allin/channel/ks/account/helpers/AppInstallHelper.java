/*
 * Reports whether QQ is installed at version 4.1 or later, logging the reason when it is not.
 * WeChat is checked only for presence, by package name.
 */
package com.teltatra.sdk.allin.channel.ks.account.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.ApkUtil;

/**
 * 微信/QQ安装判断
 */
public class AppInstallHelper {
    private static final String TAG = "AppInstallHelper";

    public static boolean qqInstalled(Context context) {
        String message = "";
        boolean supported = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = null;
            try {
                packageInfo = packageManager.getPackageInfo("com.tencent.mobileqq", 0);
            } catch (PackageManager.NameNotFoundException e) {
                message = "package get error";
                e.printStackTrace();
            }
            if (packageInfo != null) {
                String versionName = packageInfo.versionName;
                try {
                    String[] split = versionName.split("\\.");
                    // Supported means a major version above 4, or major 4 with minor 1 or more:
                    // 5.0 gives true, 4.0 false, 4.1 true and 3.9 false; a version with no minor
                    // part, such as 4, throws on split[1] and ends in the parse-error branch with
                    // false.
                    supported = !(Integer.parseInt(split[0]) <= 4 && (Integer.parseInt(split[0]) != 4 || Integer.parseInt(split[1]) < 1));
                    if (!supported) {
                        message = "version not support " + versionName;
                    }
                } catch (Exception e) {
                    message = "version parse error " + versionName;
                    e.printStackTrace();
                }
            } else {
                message = "package not found";
            }
        } catch (Throwable throwable) {
            message = "unknown " + Log.getStackTraceString(throwable);
            throwable.printStackTrace();
        }
        // Logged on every path; when QQ is supported, message is still empty.
        Flog.d(TAG, message);
        return supported;
    }

    public static boolean wechatInstalled(Context context) {
        // Unlike the QQ check, there is no minimum version here.
        return ApkUtil.appInstalled(context, "com.tencent.mm");
    }
}
