/*
 * Runs the scan-to-login flow. scanQrcode stores the caller's listener in the shared model, makes
 * sure the camera permission is held (requesting it if needed), opens the scan page and registers
 * a lifecycle listener. That listener catches the scan page's activity result and checks that the
 * scanned text starts with the qr_token= prefix. It hands the rest of the text to the model for a
 * login request, and reports invalid scans and cancellations through the model's callback.
 */
package com.teltatra.sdk.allin.channel.ks.scan_qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleListenerImpl;
import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.NoneUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.PermissionUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.ToastManager;
import com.teltatra.sdk.allin.base.allinbase.utils.res.LanguageUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.channel.ks.account.interfaces.IScanQrcodeListener;
import com.teltatra.sdk.allin.plugin.permission.AllinPermission;
import com.teltatra.sdk.allin.plugin.permission.PermissionUnit;
import com.teltatra.sdk.allin.plugin.permission.RequestParams;
import com.teltatra.sdk.allin.plugin.permission.callback.OnRequestPermissionCallback;
import com.teltatra.sdk.allin.plugin.permission.internal.entity.SinglePermissionResult;

public class ScanQrcodeManager {
    private static final String TAG = "ScanQrcode";
    /**
     * One model per manager keeps the listener from scanQrcode until the later activity result.
     * Starting a new scan replaces the previous scan's listener.
     */
    private final ScanQrcodeModel modelScanQrcode = new ScanQrcodeModel();

    /**
     * 扫码
     */
    public void scanQrcode(IScanQrcodeListener qrcodeListener) {
        // Set first so that even the early failure below reaches this call's listener.
        modelScanQrcode.setQrcodeListener(qrcodeListener);
        Flog.d(TAG, "开始扫码");
        Activity activity = ActivityLifeCycleManager.ins().getLastActivity();
        // When there is no usable last activity, the caller gets CODE_OPEN_SCAN_PAGE_FAILURE and
        // no lifecycle listener is registered.
        if (!NoneUtil.isValidActivity(activity)) {
            Flog.d(TAG, "打开扫码页面时activity异常");
            modelScanQrcode.onCallback(Constants.CODE_OPEN_SCAN_PAGE_FAILURE, "打开扫码页面时activity异常");
            return;
        }
        boolean hasCameraPermission = PermissionUtil.checkPermission(activity, Manifest.permission.CAMERA);
        if (hasCameraPermission) {
            modelScanQrcode.openScanQRCodePage(activity);
        } else {
            Flog.d(TAG, "没有相机权限");
            String permissionRequestReason = LanguageUtil.getString(activity, "allin_teltatra_scan_permission_request_desc");
            String settingBtnHint = LanguageUtil.getString(activity, "allin_teltatra_scan_permission_request_to_setting");
            // A missing camera permission is requested with a localized reason and settings hint.
            // The scan page opens only if the permission is granted; otherwise a toast is shown
            // and the caller gets CODE_OPEN_SCAN_PAGE_FAILURE.
            PermissionUnit permissionUnit =
                    new PermissionUnit(Manifest.permission.CAMERA, permissionRequestReason, settingBtnHint);
            RequestParams requestParams = new RequestParams(activity).permission(permissionUnit)
                    .setRequestPermissionCallback(new OnRequestPermissionCallback() {
                        @Override
                        public void onSinglePermission(SinglePermissionResult result) {
                            if (result.isGranted) {
                                Flog.d(TAG, "相机权限申请通过");
                                modelScanQrcode.openScanQRCodePage(activity);
                            } else {
                                Flog.d(TAG, "相机权限被拒绝");
                                String msg = activity.getString(ResUtil.getString(activity, "allin_teltatra_permission_cammera_hint"));
                                ToastManager.showToast(activity, msg);
                                modelScanQrcode.onCallback(Constants.CODE_OPEN_SCAN_PAGE_FAILURE, msg);
                                ActivityLifeCycleManager.ins().removeActivityLifeCycleListener(mLifeCycleListener);
                            }
                        }
                    });
            AllinPermission.requestPermission(requestParams);
        }
        // Registered on both the already-granted path and the requesting path, so the scan page's
        // result is caught when it arrives later.
        ActivityLifeCycleManager.ins().addActivityLifeCycleListener(mLifeCycleListener);
    }

    /**
     * Lifecycle hook that receives the scan page's activity result. A result with any other
     * request code is ignored and leaves this listener registered.
     */
    private final ActivityLifeCycleListenerImpl mLifeCycleListener = new ActivityLifeCycleListenerImpl() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            super.onActivityResult(activity, requestCode, resultCode, data);
            // 扫码页面的请求码
            switch (requestCode) {
                case 10000:
                    // RESULT_OK with data goes on to the token checks, and RESULT_OK without data
                    // reports an empty result. RESULT_CANCELED reports a cancellation. Any other
                    // result code sends nothing to the listener but still unregisters.
                    if (resultCode == Activity.RESULT_OK) {
                        if (data != null) {
                            String fail = activity.getString(ResUtil.getString(activity, "allin_teltatra_qr_error_msg"));
                            String qrcode = data.getStringExtra("codedContent");
                            Flog.d(TAG, "获取扫码结果 qrcode: " + qrcode);
                            // An empty scan or text without the qr_token= prefix is reported as
                            // CODE_SCAN_RESULT_FAILURE and also goes into the scan-result report.
                            if (TextUtils.isEmpty(qrcode) || !qrcode.startsWith(Constants.KEY_QR_TOKEN)) {
                                Flog.d(TAG, fail);
                                modelScanQrcode.reportScanResult(fail);
                                modelScanQrcode.onCallback(Constants.CODE_SCAN_RESULT_FAILURE, fail);
                                ActivityLifeCycleManager.ins().removeActivityLifeCycleListener(mLifeCycleListener);
                                return;
                            }
                            // 9 is the length of the qr_token= prefix, so "qr_token=abc" becomes
                            // "abc". A bare "qr_token=" leaves an empty token, which the next
                            // check catches.
                            qrcode = qrcode.substring(9);
                            if (TextUtils.isEmpty(qrcode)) {
                                Flog.d(TAG, fail);
                                modelScanQrcode.reportScanResult(fail);
                                modelScanQrcode.onCallback(Constants.CODE_SCAN_RESULT_FAILURE, fail);
                                ActivityLifeCycleManager.ins().removeActivityLifeCycleListener(mLifeCycleListener);
                                return;
                            }
                            // A valid token starts the login request, and the model reports its
                            // outcome to the listener later.
                            modelScanQrcode.qrCodeLogin(qrcode);
                        } else {
                            Flog.d(TAG, "扫码结果为空");
                            modelScanQrcode.onCallback(Constants.CODE_SCAN_RESULT_FAILURE, "扫码结果为空");
                        }
                    } else if (resultCode == Activity.RESULT_CANCELED) {// 用户取消扫码
                        modelScanQrcode.reportScanResult("取消扫码");
                        modelScanQrcode.onCallback(Constants.CODE_USER_CANCEL, "取消扫码");
                    }
                    ActivityLifeCycleManager.ins().removeActivityLifeCycleListener(mLifeCycleListener);
                    break;
                default:
                    break;
            }
        }
    };
}
