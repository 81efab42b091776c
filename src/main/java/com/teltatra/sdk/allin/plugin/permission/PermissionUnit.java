/*
 * Immutable value holder for one permission request. The three final strings are set once in the
 * constructor, with no checks, so nulls are kept as given and read back through the getters.
 * Instances can be shared freely, since nothing changes after construction.
 */
package com.teltatra.sdk.allin.plugin.permission;

/**
 * 一个待申请的权限：权限名，向用户说明的申请原因，以及去设置页按钮的文字。
 */
public class PermissionUnit {
    private final String permission;
    private final String requestReason;
    private final String settingBtnHint;

    /**
     * @param permission     权限名，通过 Manifest.permission 获取
     * @param requestReason  申请原因，拒绝后在 SDK 弹窗里展示
     * @param settingBtnHint 永久拒绝后弹窗里"去设置"按钮的文字
     */
    public PermissionUnit(String permission, String requestReason, String settingBtnHint) {
        this.permission = permission;
        this.requestReason = requestReason;
        this.settingBtnHint = settingBtnHint;
    }

    public String getPermission() {
        return permission;
    }

    public String getRequestReason() {
        return requestReason;
    }

    public String getSettingBtnHint() {
        return settingBtnHint;
    }
}
