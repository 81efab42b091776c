/*
 * Static entry point for permission handling that holds no state and only delegates. Checks go to
 * PermissionX, while requests and the jump to the settings screen go to PermissionInternal.
 */
package com.teltatra.sdk.allin.plugin.permission;

import android.app.Activity;
import android.content.Context;

import com.teltatra.sdk.allin.plugin.permission.internal.PermissionInternal;
import com.teltatra.sdk.allin.plugin.permission.permissionx.PermissionX;
import com.teltatra.sdk.allin.plugin.permission.permissionx.callback.ForwardSettingsCallback;

import java.util.Set;

public class AllinPermission {
    public static final String TAG = "AllinPermission";

    /**
     * 权限查询
     *
     * @param context    场景activity
     * @param permission 权限名，通过 Manifest.permission 获取
     */
    public static boolean isGranted(Context context, String permission) {
        return PermissionX.isGranted(context, permission);
    }

    /**
     * All request options, callbacks included, travel inside the RequestParams built by the
     * caller.
     */
    public static void requestPermission(RequestParams requestParams) {
        PermissionInternal.requestPermission(requestParams);
    }

    /**
     * The activity, permission set and callback are passed through unchanged.
     */
    public static void forwardToSettings(Activity activity, Set<String> permissionList, ForwardSettingsCallback callback) {
        PermissionInternal.forwardToSettings(activity, permissionList, callback);
    }

}
