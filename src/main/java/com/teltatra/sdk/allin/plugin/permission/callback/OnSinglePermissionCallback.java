/*
 * Older result callback that PermissionInternal.report still calls after the newer callback,
 * passing the same SinglePermissionResult instance.
 */
package com.teltatra.sdk.allin.plugin.permission.callback;

import com.teltatra.sdk.allin.plugin.permission.internal.entity.SinglePermissionResult;

/**
 * 旧版的单个权限结果回调，请改用 {@link OnRequestPermissionCallback}。
 */
@Deprecated
public interface OnSinglePermissionCallback {
    void onSinglePermission(SinglePermissionResult result);
}
