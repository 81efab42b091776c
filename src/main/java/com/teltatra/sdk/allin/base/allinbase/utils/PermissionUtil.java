/*
 * Checks whether the current process holds a given runtime or manifest permission; a null context
 * or permission counts as not granted.
 */
package com.teltatra.sdk.allin.base.allinbase.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * 权限工具
 */
public final class PermissionUtil {

    private PermissionUtil() {
    }

    /**
     * @return true when this app holds the permission
     */
    public static boolean checkPermission(Context context, String permission) {
        if (context == null || permission == null) {
            return false;
        }
        // The check uses this process's pid and uid, so it reflects the permissions granted to the
        // host app.
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
