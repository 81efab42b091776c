/*
 * Answers the page's "getBaseInfo" command with one JSON object. The object holds the HTTP
 * client's default headers, the H5 and pay hosts, the game id, game token and app id, the SDK name
 * and the publish channel. It is sent to the page function named in the URL's callback parameter.
 */
package com.teltatra.sdk.allin.channel.ks.webview.bridge;

import android.net.Uri;
import android.webkit.WebView;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.views.view.KwaiWebView;
import com.teltatra.sdk.allin.channel.ks.account.KSOAuthLoginManager;
import com.teltatra.sdk.allin.channel.ks.constants.ConstantHOST;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取登录后相关参数
 */
public class GetBaseInfoBridge extends BaseJSBridge {

    private static final String TAG = "getBaseInfoBridge";

    @Override
    public void executeIFrameJS(KwaiWebView baseWebView, String url) {
        // Only a weak reference is handed on, so the call queued for the UI thread does not hold
        // the web view.
        WeakReference<WebView> webview = new WeakReference<>(baseWebView.getWebView());

        JSONObject head = new JSONObject();
        try {
            //默认头
            Map<String, String> defaultHeaders = KwaiHttp.ins().getKwaiHttpConfig().getKwaiHttpProxy().getDefaultHeaders();
            // Default headers go in first, so a header called "host" or "payHost" is replaced by
            // the puts below.
            for (Map.Entry<String, String> entry : defaultHeaders.entrySet()) {
                head.put(entry.getKey(), entry.getValue());
            }
            //游戏信息
            JSONObject cookieObj = new JSONObject();
            // These three values are nested under the key "CooKie_obj", spelled exactly as
            // written, not set as top-level fields.
            cookieObj.put("game_id", KSOAuthLoginManager.getInstance().getGameId());
            cookieObj.put("game_token", KSOAuthLoginManager.getInstance().getGameToken());
            cookieObj.put("app_id", KSApiProxy.getAppID());
            head.put("host", ConstantHOST.HOST_H5);
            head.put("payHost", ConstantHOST.HOST_PAY);
            head.put("CooKie_obj", cookieObj);
            head.put("sdk-name", "AllinSDK");
            head.put("package-channel", KSApiProxy.getPublishAppMarketChannel());


            Uri uri = Uri.parse(url);
            // A missing callback parameter gives null, and evaluateJavascript then returns without
            // calling anything.
            String callback = uri.getQueryParameter("callback");
            evaluateJavascript(webview, callback, head, null);
        } catch (Exception e) {
            Flog.e(TAG, "getBaseInfoBridge:" + e.getMessage());
        }
    }

    @Override
    public String getBridgeCommand() {
        return "getBaseInfo";
    }
}
