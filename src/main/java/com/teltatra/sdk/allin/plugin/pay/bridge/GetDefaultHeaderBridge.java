package com.teltatra.sdk.allin.plugin.pay.bridge;

import android.net.Uri;
import android.webkit.WebView;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.views.view.KwaiWebView;
import com.teltatra.sdk.allin.plugin.pay.KwaiPayManager;
import com.teltatra.sdk.allin.plugin.pay.gateway.webview.bridge.BaseJSBridge;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles the "getDefaultHeaders" command for pay pages. It collects the HTTP layer's default
 * headers and adds host, payHost and sdkVersion from the pay config into one flat JSON object.
 * That object goes to the page function named by the URL's "callback" query parameter.
 */
public class GetDefaultHeaderBridge extends BaseJSBridge{
    private static final String TAG = "GetDefaultHeaderBridge";
    @Override
    public void executeIFrameJS(KwaiWebView webView, String url) {
        final WeakReference<WebView> weakReference = new WeakReference<>(webView.getWebView());
        final JSONObject json = new JSONObject();
        try {
            Map<String, String> headers = KwaiHttp.ins().getKwaiHttpConfig().getKwaiHttpProxy().getDefaultHeaders();
            // Headers are put first, so a header named host, payHost or sdkVersion is replaced by
            // the config value put after it.
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
            json.put("host", KwaiPayManager.getInstance().getKwaiPayConfig().getHost());
            json.put("payHost", KwaiPayManager.getInstance().getKwaiPayConfig().getAllinPayHost());
            json.put("sdkVersion", KwaiPayManager.getInstance().getKwaiPayConfig().getAllinSDKVersion());

            // The callback name is read only after the JSON is complete, so any exception above
            // skips the reply entirely.
            Uri uri = Uri.parse(url);
            String callback = uri.getQueryParameter("callback");
            evaluateJavascript(weakReference, callback, json, null);
        } catch (Exception e) {
            // On failure the page gets no answer at all; the error only appears in this log line.
            Flog.e(TAG, TAG + ":" + e.getMessage());
        }
    }

    @Override
    public String getBridgeCommand() {
       return "getDefaultHeaders";
    }
}
