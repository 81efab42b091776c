/*
 * Answers the page's "getDefaultHeaders" command with the HTTP client's default headers plus the
 * host, pay host and channel version, sent to the function named in the callback parameter. Unlike
 * GetBaseInfoBridge, it uses ConstantHOST.HOST instead of HOST_H5 and adds no game login values.
 */
package com.teltatra.sdk.allin.channel.ks.webview.bridge;

import android.net.Uri;
import android.webkit.WebView;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.views.view.KwaiWebView;
import com.teltatra.sdk.allin.channel.ks.constants.ConstantHOST;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取默认请求头及相关参数
 */
public class GetDefaultHeaderBridge extends BaseJSBridge {

    private static final String TAG = "GetDefaultHeaderBridge";

    @Override
    public void executeIFrameJS(KwaiWebView baseWebView, String url) {
        WeakReference<WebView> webview = new WeakReference<>(baseWebView.getWebView());

        JSONObject head = new JSONObject();
        try {
            //默认头
            Map<String, String> defaultHeaders = KwaiHttp.ins().getKwaiHttpConfig().getKwaiHttpProxy().getDefaultHeaders();
            // Defaults are copied first, so a default header with the key "host" or "payHost" is
            // overwritten below.
            for (Map.Entry<String, String> entry : defaultHeaders.entrySet()) {
                head.put(entry.getKey(), entry.getValue());
            }
            head.put("host", ConstantHOST.HOST);
            head.put("payHost", ConstantHOST.HOST_PAY);
            head.put("channel-version", KSApiProxy.getChannelVersion());

            Uri uri = Uri.parse(url);
            // Without a callback parameter the value is null, and evaluateJavascript does nothing.
            String callback = uri.getQueryParameter("callback");
            evaluateJavascript(webview, callback, head, null);
        } catch (Exception e) {
            Flog.e(TAG, "GetDefaultHeaderBridge:" + e.getMessage());
        }
    }

    @Override
    public String getBridgeCommand() {
        return "getDefaultHeaders";
    }
}
