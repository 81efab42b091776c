/*
 * Carries the options for one permission request: the host activity, the permission or permissions
 * to ask for, the result callback, whether the SDK's own dialog is used, and free-form extra
 * values. Setters return the same instance so calls can be chained. Nothing is checked here, so
 * any field may still be null when the request is made.
 */
package com.teltatra.sdk.allin.plugin.permission;

import android.app.Activity;

import com.teltatra.sdk.allin.plugin.permission.callback.OnRequestPermissionCallback;
import com.teltatra.sdk.allin.plugin.permission.callback.OnSinglePermissionCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {
    private Activity activity;
    /**
     * Defaults to true, so the SDK dialog is used unless useSdkDialog(false) is called.
     */
    private boolean useSdkDialog = true;
    @Deprecated
    private boolean isOverseaEnv;
    @Deprecated
    private OnSinglePermissionCallback onSinglePermissionCallback;
    private OnRequestPermissionCallback onRequestPermissionCallback;
    private PermissionUnit permissionUnit;
    private List<PermissionUnit> permissionUnitList;
    private Map<String, Object> extraParams;

    @Deprecated
    public RequestParams(boolean isOverseaEnv) {
        this.isOverseaEnv = isOverseaEnv;
    }

    public RequestParams(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    @Deprecated
    public RequestParams setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public RequestParams useSdkDialog(boolean useSdkDialog) {
        this.useSdkDialog = useSdkDialog;
        return this;
    }

    public boolean isUseSdkDialog() {
        return useSdkDialog;
    }

    @Deprecated
    public boolean isOverseaEnv() {
        return isOverseaEnv;
    }

    /**
     * When no map was set, a new empty HashMap is returned on each call, so entries put into it
     * are not kept.
     */
    public Map<String, Object> getExtraParams() {
        if (extraParams == null) {
            return new HashMap<>();
        }
        return extraParams;
    }

    @Deprecated
    public RequestParams setRawParams(Map<String, Object> rawParams) {
        this.extraParams = rawParams;
        return this;
    }


    public RequestParams setExtraParams(Map<String, Object> extraParams) {
        this.extraParams = extraParams;
        return this;
    }


    public PermissionUnit getPermissionUnit() {
        return permissionUnit;
    }

    /**
     * permission and the deprecated setPermissionUnit share this field, while permissionList keeps
     * its own list. Both can be set on one instance, and getPermissionList returns null until a
     * list is given.
     */
    public RequestParams permission(PermissionUnit permissionUnit) {
        this.permissionUnit = permissionUnit;
        return this;
    }

    public List<PermissionUnit> getPermissionList() {
        return permissionUnitList;
    }

    public RequestParams permissionList(List<PermissionUnit> permissionUnitList) {
        this.permissionUnitList = permissionUnitList;
        return this;
    }

    @Deprecated
    public RequestParams setPermissionUnit(PermissionUnit permissionUnit) {
        this.permissionUnit = permissionUnit;
        return this;
    }

    @Deprecated
    public OnSinglePermissionCallback getOnSinglePermissionCallback() {
        return onSinglePermissionCallback;
    }

    @Deprecated
    public RequestParams setOnSinglePermissionCallback(OnSinglePermissionCallback onSinglePermissionCallback) {
        this.onSinglePermissionCallback = onSinglePermissionCallback;
        return this;
    }

    public OnRequestPermissionCallback getRequestPermissionCallback() {
        return onRequestPermissionCallback;
    }

    public RequestParams setRequestPermissionCallback(OnRequestPermissionCallback onRequestPermissionCallback) {
        this.onRequestPermissionCallback = onRequestPermissionCallback;
        return this;
    }
}
