/*
 * Answers the multiLoginSwitch bridge call with KSApiProxy's multi-login switch as {"result":
 * value}, delivered to the JavaScript function named by the URI's callback parameter.
 */
package com.teltatra.sdk.allin.channel.ks.user.usercenter.bridges;

import android.net.Uri;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.BaseBridge;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;

import org.json.JSONObject;

/**
 * 获取多登管理接口
 */
public class GetMultiLoginSwitchBridge extends BaseBridge {
    //多登管理关键词
    private final static String TAG = "MultiLoginBridge";

    @Override
    public String getBridgeName() {
        return "multiLoginSwitch";
    }

    @Override
    public void executeIFrameJS(AllinWebView allinWebView, Uri uri) {
        Flog.d(TAG, "uri:" + uri);
        JSONObject jsonObject = new JSONObject();
        // A failure while building or sending the reply is logged with its message only, and no
        // reply reaches the page.
        try {
            jsonObject.put("result", KSApiProxy.getMultiLoginSwitch());
            evaluateJavascript(allinWebView, uri.getQueryParameter("callback"), jsonObject, null);
        } catch (Exception ex) {
            Flog.e(TAG, ex.getMessage());
        }
    }

}
