/*
 * Answers the getSwitchStatusList bridge call with one JSON object of boolean-style switches sent
 * to the JavaScript function named by the callback parameter. The keys customerService, feedback,
 * scanQRCode and auth are the same strings the user-center actions use as their action names.
 */
package com.teltatra.sdk.allin.channel.ks.user.usercenter.bridges;

import android.net.Uri;
import android.util.Log;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.BaseBridge;
import com.teltatra.sdk.allin.channel.ks.account.KSOAuthLoginManager;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;

import org.json.JSONObject;

/**
 * 获取多个开关状态
 */
public class GetSwitchStatusBridge extends BaseBridge {

    @Override
    public String getBridgeName() {
        return "getSwitchStatusList";
    }

    @Override
    public void executeIFrameJS(AllinWebView allinWebView, Uri uri) {
        JSONObject switchStatusList = new JSONObject();
        try {
            switchStatusList.put("customerService", KSApiProxy.isCustomServiceEnable());
            switchStatusList.put("feedback", KSApiProxy.isFeedBackEnable());
            switchStatusList.put("scanQRCode", KSApiProxy.isScanQrcodeEnable());
            // 仅 oppo 登录时返回 auth 开关
            if (KSOAuthLoginManager.getInstance().getLoginSuccessResult().getLoginType() == LoginType.OPPO) {
                switchStatusList.put("auth", KSApiProxy.getKSConfig().isForceUseKSLimit());
            }

            Flog.d(getBridgeName(), "switchStatusList=" + switchStatusList);
            evaluateJavascript(allinWebView, uri.getQueryParameter("callback"), switchStatusList, null);

        } catch (Exception e) {
            Flog.e("CustomServiceSwitchBridge", Log.getStackTraceString(e));
        }
    }
}
