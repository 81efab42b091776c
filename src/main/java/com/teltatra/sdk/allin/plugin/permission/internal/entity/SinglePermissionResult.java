/*
 * Carries one permission name and its grant state. PermissionInternal.report builds one instance
 * per report and hands it to both callbacks.
 */
package com.teltatra.sdk.allin.plugin.permission.internal.entity;

/**
 * 单个权限的申请结果。
 */
public class SinglePermissionResult {
    public String permission;
    public boolean isGranted;

    public SinglePermissionResult(String permission, boolean isGranted) {
        this.permission = permission;
        this.isGranted = isGranted;
    }
}
