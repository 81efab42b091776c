/*
 * PermissionInternal calls isGranted before requesting, when the system returns no answer for a
 * permission, and after the settings page.
 */
package com.teltatra.sdk.allin.plugin.permission.permissionx;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 权限查询。Android 6.0 以下安装即授予。
 */
public class PermissionX {

    public static boolean isGranted(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
