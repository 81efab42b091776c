/*
 * Answers the getGameUid bridge call with the login manager's game id under the key uid, sent to
 * the JavaScript function named by the URI's callback parameter.
 */
package com.teltatra.sdk.allin.channel.ks.user.usercenter.bridges;

import android.net.Uri;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.BaseBridge;
import com.teltatra.sdk.allin.channel.ks.account.KSOAuthLoginManager;

import org.json.JSONObject;

/**
 * 获取 gameId
 **/
public class GetGameUIDBridge extends BaseBridge {
    private static final String TAG = "GetGameUIDBridge";

    @Override
    public String getBridgeName() {
        return "getGameUid";
    }

    @Override
    public void executeIFrameJS(AllinWebView allinWebView, Uri uri) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Android's JSONObject.put drops the key when the value is null, so with no game id
            // the page receives an empty object {}.
            jsonObject.put("uid", KSOAuthLoginManager.getInstance().getGameId());
            evaluateJavascript(allinWebView, uri.getQueryParameter("callback"), jsonObject, null);
        } catch (Exception ex) {
            Flog.e(TAG, ex.getMessage());
        }
    }
}
