/*
 * Runs one permission request flow per call. requestPermission builds an instance from
 * RequestParams. start reports permissions that are already granted and sends the rest to the
 * system through InvisibleFragment. onSystemResult then sorts the answers into granted, askable
 * again, and permanently denied. With the SDK dialog, askable denials get one rationale dialog and
 * a second request, and permanent denials get a dialog that leads to the settings page; without
 * it, every denial is reported at once. The units map, reasonShown and pendingDeniedForever carry
 * state across these asynchronous steps, so each flow needs its own instance.
 */
package com.teltatra.sdk.allin.plugin.permission.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.plugin.permission.PermissionUnit;
import com.teltatra.sdk.allin.plugin.permission.RequestParams;
import com.teltatra.sdk.allin.plugin.permission.callback.OnRequestPermissionCallback;
import com.teltatra.sdk.allin.plugin.permission.callback.OnSinglePermissionCallback;
import com.teltatra.sdk.allin.plugin.permission.internal.entity.SinglePermissionResult;
import com.teltatra.sdk.allin.plugin.permission.permissionx.InvisibleFragment;
import com.teltatra.sdk.allin.plugin.permission.permissionx.PermissionX;
import com.teltatra.sdk.allin.plugin.permission.permissionx.callback.ForwardSettingsCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 权限申请流程：
 * 1. 已授予的权限直接回调授予；
 * 2. 其余的发起系统申请；
 * 3. 被拒绝但还能再问的（shouldShowRequestPermissionRationale 为 true），使用 SDK 弹窗时展示申请原因，
 *    用户同意后再申请一次；
 * 4. 被永久拒绝的（不再询问），使用 SDK 弹窗时引导去应用设置页，返回后按当时的授予状态回调；
 * 5. 其余拒绝直接回调未授予。每个权限回调一次，在主线程。
 */
public class PermissionInternal {
    private static final String TAG = "PermissionInternal";

    /**
     * A null params object is only logged, so no callback fires at all.
     */
    public static void requestPermission(RequestParams requestParams) {
        if (requestParams == null) {
            Flog.e(TAG, "requestParams is null");
            return;
        }
        new PermissionInternal(requestParams).start();
    }

    /**
     * Opens the settings page directly, with no dialog, and on return splits permissionList by the
     * grant state at that moment. An unusable activity returns without calling back. Example: the
     * set {CAMERA, STORAGE}, with only CAMERA granted on return, gives onResult(false, [CAMERA],
     * [STORAGE]); an empty set gives onResult(true, [], []).
     */
    public static void forwardToSettings(final Activity activity, final Set<String> permissionList,
                                         final ForwardSettingsCallback callback) {
        if (!isUsable(activity)) {
            Flog.e(TAG, "forwardToSettings: activity is invalid");
            return;
        }
        InvisibleFragment.attach(activity).forwardToSettingsNow(new InvisibleFragment.SettingsListener() {
            @Override
            public void onBackFromSettings() {
                List<String> granted = new ArrayList<>();
                List<String> denied = new ArrayList<>();
                for (String permission : permissionList) {
                    (PermissionX.isGranted(activity, permission) ? granted : denied).add(permission);
                }
                if (callback != null) {
                    callback.onResult(denied.isEmpty(), granted, denied);
                }
            }
        });
    }

    private final RequestParams params;
    private final Activity activity;
    /** 待申请的权限，按权限名，保持申请顺序。 */
    private final Map<String, PermissionUnit> units = new LinkedHashMap<>();
    /**
     * Set when the rationale dialog is shown, so that dialog appears at most once per flow. A
     * second round of askable denials is then reported denied instead of looping between dialog
     * and request.
     */
    private boolean reasonShown;
    /** 展示原因后再申请时，先搁置的永久拒绝权限，等再申请的结果一起处理。 */
    private final List<String> pendingDeniedForever = new ArrayList<>();

    /**
     * The single unit goes in first, then the list, skipping null units. A repeated permission
     * keeps its first position, but the later unit replaces the earlier one. Example: unit CAMERA
     * (reason A) plus list [STORAGE, CAMERA (reason B)] gives the order CAMERA, STORAGE, with
     * CAMERA using reason B.
     */
    private PermissionInternal(RequestParams params) {
        this.params = params;
        this.activity = params.getActivity();
        if (params.getPermissionUnit() != null) {
            units.put(params.getPermissionUnit().getPermission(), params.getPermissionUnit());
        }
        if (params.getPermissionList() != null) {
            for (PermissionUnit unit : params.getPermissionList()) {
                if (unit != null) {
                    units.put(unit.getPermission(), unit);
                }
            }
        }
    }

    private static boolean isUsable(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * With an unusable activity, every permission is reported denied without asking. Otherwise
     * granted ones are reported at once in map order. If all are granted, request makes no system
     * call.
     */
    private void start() {
        if (!isUsable(activity)) {
            Flog.e(TAG, "requestPermission: activity is invalid");
            for (String permission : units.keySet()) {
                report(permission, false);
            }
            return;
        }
        List<String> toRequest = new ArrayList<>();
        for (String permission : units.keySet()) {
            if (PermissionX.isGranted(activity, permission)) {
                report(permission, true);
            } else {
                toRequest.add(permission);
            }
        }
        request(toRequest);
    }

    /**
     * An empty list returns without attaching the fragment. The listener keeps the list it asked
     * for, and onSystemResult uses that list as the set of permissions to judge.
     */
    private void request(final List<String> permissions) {
        if (permissions.isEmpty()) {
            return;
        }
        InvisibleFragment.attach(activity).requestNow(permissions.toArray(new String[0]),
                new InvisibleFragment.RequestListener() {
                    @Override
                    public void onRequestResult(String[] names, int[] grantResults) {
                        onSystemResult(permissions, names, grantResults);
                    }
                });
    }

    /**
     * Each requested permission starts at its current grant state, and the system's answer then
     * overrides it for requested names only. Example: requested [CAMERA, RECORD_AUDIO], names
     * [CAMERA], grantResults [GRANTED] gives CAMERA true from the array and RECORD_AUDIO from its
     * current state.
     */
    private void onSystemResult(List<String> requested, String[] names, int[] grantResults) {
        Map<String, Boolean> result = new LinkedHashMap<>();
        for (String permission : requested) {
            result.put(permission, PermissionX.isGranted(activity, permission));
        }
        // 被打断的申请（如旋转屏幕）结果为空，以上面的实际授予状态为准。
        for (int i = 0; names != null && i < names.length && i < grantResults.length; i++) {
            if (result.containsKey(names[i])) {
                result.put(names[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
        }
        List<String> canAskAgain = new ArrayList<>();
        // Starts with the permanent denials set aside before a re-request, so they are handled
        // together with that request's outcome. The field is cleared so they are not handled
        // twice.
        List<String> deniedForever = new ArrayList<>(pendingDeniedForever);
        pendingDeniedForever.clear();
        for (Map.Entry<String, Boolean> entry : result.entrySet()) {
            String permission = entry.getKey();
            if (entry.getValue()) {
                report(permission, true);
            } else if (!params.isUseSdkDialog()) {
                report(permission, false);
            } else if (activity.shouldShowRequestPermissionRationale(permission)) {
                canAskAgain.add(permission);
            } else {
                deniedForever.add(permission);
            }
        }
        // The rationale dialog needs askable denials, no earlier dialog, and at least one
        // non-empty reason. Otherwise askable ones are reported denied and permanent ones go to
        // the settings dialog, which returns at once for an empty list.
        if (!canAskAgain.isEmpty() && !reasonShown && !TextUtils.isEmpty(reasons(canAskAgain))) {
            reasonShown = true;
            showReasonDialog(canAskAgain, deniedForever);
        } else {
            reportAll(canAskAgain, false);
            forwardToSettingsOrDeny(deniedForever);
        }
    }

    /**
     * 展示申请原因。确定：再申请一次，永久拒绝的随再申请的结果处理；取消：回调未授予，永久拒绝的引导去设置。
     */
    private void showReasonDialog(final List<String> canAskAgain, final List<String> deniedForever) {
        // Not cancelable, so only a button closes it, and each branch resolves both lists. On OK,
        // the permanent denials wait in pendingDeniedForever until the re-request returns.
        new AlertDialog.Builder(activity)
                .setMessage(reasons(canAskAgain))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    pendingDeniedForever.addAll(deniedForever);
                    request(canAskAgain);
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    reportAll(canAskAgain, false);
                    forwardToSettingsOrDeny(deniedForever);
                })
                .show();
    }

    /**
     * 永久拒绝的权限：展示原因和"去设置"按钮；去设置返回后按当时的授予状态回调，取消则回调未授予。
     */
    private void forwardToSettingsOrDeny(final List<String> deniedForever) {
        if (deniedForever.isEmpty()) {
            return;
        }
        // The button label comes from the first permission's unit only. An empty hint falls back
        // to the system OK label.
        String hint = units.get(deniedForever.get(0)).getSettingBtnHint();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(reasons(deniedForever))
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> reportAll(deniedForever, false));
        if (TextUtils.isEmpty(hint)) {
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> forward(deniedForever));
        } else {
            builder.setPositiveButton(hint, (dialog, which) -> forward(deniedForever));
        }
        builder.show();
    }

    /**
     * Each permission is reported by its grant state when the user comes back, whatever the
     * settings page returned.
     */
    private void forward(final List<String> deniedForever) {
        InvisibleFragment.attach(activity).forwardToSettingsNow(new InvisibleFragment.SettingsListener() {
            @Override
            public void onBackFromSettings() {
                for (String permission : deniedForever) {
                    report(permission, PermissionX.isGranted(activity, permission));
                }
            }
        });
    }

    /**
     * Joins reasons with newlines, skipping empty ones and any reason already contained in the
     * text so far. Example: CAMERA and STORAGE both with the reason "Save photos" give one line.
     * Every permission passed in must be a key of units.
     */
    private String reasons(List<String> permissions) {
        StringBuilder sb = new StringBuilder();
        for (String permission : permissions) {
            String reason = units.get(permission).getRequestReason();
            if (!TextUtils.isEmpty(reason) && sb.indexOf(reason) < 0) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(reason);
            }
        }
        return sb.toString();
    }

    private void reportAll(List<String> permissions, boolean granted) {
        for (String permission : permissions) {
            report(permission, granted);
        }
    }

    @SuppressWarnings("deprecation")
    private void report(String permission, boolean granted) {
        Flog.d(TAG, permission + (granted ? " granted" : " denied"));
        SinglePermissionResult result = new SinglePermissionResult(permission, granted);
        OnRequestPermissionCallback callback = params.getRequestPermissionCallback();
        if (callback != null) {
            callback.onSinglePermission(result);
        }
        OnSinglePermissionCallback oldCallback = params.getOnSinglePermissionCallback();
        if (oldCallback != null) {
            oldCallback.onSinglePermission(result);
        }
    }
}
