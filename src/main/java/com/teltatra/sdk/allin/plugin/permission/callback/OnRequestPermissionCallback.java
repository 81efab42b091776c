/*
 * PermissionInternal.report calls this once for each permission it reports, before the deprecated
 * callback, and passes the same result object to both.
 */
package com.teltatra.sdk.allin.plugin.permission.callback;

import com.teltatra.sdk.allin.plugin.permission.internal.entity.SinglePermissionResult;

/**
 * 权限申请结果回调，每个权限回调一次，在主线程。
 */
public interface OnRequestPermissionCallback {
    void onSinglePermission(SinglePermissionResult result);
}
