/*
 * Holds the listener for one scan-to-login flow and carries out its steps. It opens the scan page,
 * sends the scanned token with the signed-in game's id and token to the QR login endpoint, and
 * passes each outcome to the listener. It also sends reports when the page opens and when a scan
 * result is known. setQrcodeListener must be called before any method that delivers a result,
 * since those methods call the listener directly.
 */
package com.teltatra.sdk.allin.channel.ks.scan_qrcode;

import android.app.Activity;
import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiNetException;
import com.teltatra.sdk.allin.base.allinbase.report.Reporter;
import com.teltatra.sdk.allin.channel.ks.account.KSOAuthLoginManager;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.interfaces.IScanQrcodeListener;
import com.teltatra.sdk.allin.channel.ks.scan_qrcode.request.QRLoginRequest;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;
import com.teltatra.sdk.allin.plugin.qrcode.android.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanQrcodeModel {
    private static final String TAG = "ScanQrcode";
    /**
     * Replaced by each setQrcodeListener call. onCallback, qrCodeLogin and its callbacks all
     * report to whichever listener is current when they run.
     */
    private IScanQrcodeListener mQrcodeListener;

    public void setQrcodeListener(IScanQrcodeListener qrcodeListener) {
        mQrcodeListener = qrcodeListener;
    }

    /**
     * 打开扫码页面
     */
    public void openScanQRCodePage(Activity activity) {
        Flog.d(TAG, "打开扫码页面");
        CaptureActivity.start(activity);
        reportOpenPage();
    }

    /**
     * 扫码登录
     *
     * @param qrCode 扫码结果
     */
    public void qrCodeLogin(String qrCode) {
        String gameId = KSOAuthLoginManager.getInstance().getGameId();
        String gameToken = KSOAuthLoginManager.getInstance().getGameToken();
        String host = KSApiProxy.getKSConfig().getHost();
        String appId = KSApiProxy.getAppID();
        // Without a signed-in game id and token, no request is sent and the listener gets
        // CODE_TOKEN_INVALID.
        if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(gameToken)) {
            mQrcodeListener.onResult(Constants.CODE_TOKEN_INVALID, "请先登录");
            return;
        }
        KwaiHttp.ins().create(QRLoginRequest.class)
                .qrLogin(host, appId, qrCode, gameId, gameToken)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing result field throws JSONException and yields
                            // CODE_LOGIN_JSON_PARSE_ERROR. error_msg is optional and defaults to
                            // an empty string.
                            int code = response.getInt("result");
                            String msg = response.optString("error_msg", "");
                            Flog.d(TAG, String.format("扫码结果 code:%s  msg:%s", code, msg));
                            // Server code 1 is success, and its message is replaced by the fixed
                            // success text. Any other code is passed on with the server's message.
                            // Either message then goes into the scan-result report, which the
                            // parse-error and network-failure paths skip.
                            if (code == Constants.CODE_SUCCESS) {
                                msg = "扫码成功";
                                mQrcodeListener.onResult(Constants.CODE_SUCCESS, msg);
                            } else {
                                mQrcodeListener.onResult(code, msg);
                            }
                            reportScanResult(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mQrcodeListener.onResult(Constants.CODE_LOGIN_JSON_PARSE_ERROR, "扫码json解析失败");
                        }
                    }

                    @Override
                    public void onFailure(KwaiNetException e) {
                        // On a network failure, the exception's own code and message go straight
                        // to the listener.
                        mQrcodeListener.onResult(e.getErrorCode(), e.getMessage());
                    }
                });
    }

    public void onCallback(int code, String msg) {
        mQrcodeListener.onResult(code, msg);
    }

    /**
     * 扫码结果上报
     */
    public void reportScanResult(String result) {
        Map<String, Object> params = new HashMap<>();
        params.put("appId", KSApiProxy.getAppID());
        params.put("gameId", KSOAuthLoginManager.getInstance().getGameId());
        params.put("result", result);
        params.put("loginType", LoginType.QRCODE.value());
        report("allin_sdk_QRcode_scan_result", params);
    }

    /**
     * 扫码页面打开上报
     */
    private void reportOpenPage() {
        Map<String, Object> params = new HashMap<>();
        params.put("appId", KSApiProxy.getAppID());
        params.put("gameId", KSOAuthLoginManager.getInstance().getGameId());
        params.put("loginType", LoginType.QRCODE.value());
        report("allin_sdk_QRcode_scan_show", params);
    }

    private void report(String key, Map<String, Object> params) {
        // Every report uses the scan_qrcode category and a fixed version string, and key selects
        // the event.
        Reporter.report("scan_qrcode", "3.5.0", key, params);
    }
}
