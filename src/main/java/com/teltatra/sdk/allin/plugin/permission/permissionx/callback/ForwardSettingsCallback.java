/*
 * Called by PermissionInternal.forwardToSettings; allGranted is true exactly when deniedList is
 * empty, including for an empty set.
 */
package com.teltatra.sdk.allin.plugin.permission.permissionx.callback;

import java.util.List;

/**
 * 从应用设置页返回后的回调：各权限此时是否已授予。
 */
public interface ForwardSettingsCallback {
    void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList);
}
