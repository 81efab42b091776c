/*
 * Answers the accountDeleteSwitch bridge call with the current account-delete switch from
 * KSApiProxy, wrapped as {"result": value} and passed to the JavaScript function named by the
 * URI's callback parameter.
 */
package com.teltatra.sdk.allin.channel.ks.user.usercenter.bridges;

import android.net.Uri;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.BaseBridge;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;

import org.json.JSONObject;

public class GetAccountDeleteSwitchBridge extends BaseBridge {
    private final static String TAG = "AccountDeleteBridge";

    @Override
    public String getBridgeName() {
        return "accountDeleteSwitch";
    }

    @Override
    public void executeIFrameJS(AllinWebView allinWebView, Uri uri) {
        Flog.d(TAG, "uri:" + uri);
        JSONObject jsonObject = new JSONObject();
        // Any exception while building or sending the reply is logged by its message only, and the
        // page then gets no reply.
        try {
            jsonObject.put("result", KSApiProxy.getAccountDeleteSwitch());
            evaluateJavascript(allinWebView, uri.getQueryParameter("callback"), jsonObject, null);
        } catch (Exception ex) {
            Flog.e(TAG, ex.getMessage());
        }
    }

}
