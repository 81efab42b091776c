/*
 * Bridge named feedbackLog. It reads the page's callback name from the uri and answers the
 * in-progress state right away. It then hands the upload to the host listener, whose JSON answer
 * is relayed to the same callback through a weak reference to the web view.
 */
package com.teltatra.sdk.allin.plugin.kscustomerservice.webview.bridges;

import android.net.Uri;
import android.webkit.WebView;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.BaseBridge;
import com.teltatra.sdk.allin.plugin.customerservice.IServiceListener;
import com.teltatra.sdk.allin.plugin.customerservice.OnEvaluateJavascriptCallback;
import com.teltatra.sdk.allin.plugin.kscustomerservice.KWCustomerService;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 客服页上传日志：先回 {"result":2}（上传中），再由宿主上传，完成后把宿主的结果回给同一个 callback。
 */
public class FeedBackLogBridge extends BaseBridge {

    private static final String TAG = "FeedBackLogBridge";

    @Override
    public String getBridgeName() {
        return "feedbackLog";
    }

    @Override
    public void executeIFrameJS(AllinWebView allinWebView, Uri uri) {
        // May be null when the page passes no callback parameter; it is passed on unchanged to
        // both answers.
        final String callback = uri.getQueryParameter("callback");
        // Weak, because onUploadLog may finish after the page is closed. The web view can then be
        // collected rather than held alive by the host's callback.
        final WeakReference<WebView> webViewWeakReference = new WeakReference<>(allinWebView.getWebView());
        // Sent first, so the page shows the in-progress state before the host starts. If building
        // or sending it fails, the failure is only logged and the upload still goes ahead.
        try {
            JSONObject json = new JSONObject();
            json.put("result", 2);
            evaluateJavascript(webViewWeakReference, callback, json, null);
        } catch (Exception e) {
            Flog.e(TAG, e.getMessage());
        }
        IServiceListener serviceListener = KWCustomerService.getInstance().getServiceListener();
        // Without a listener the page only ever receives result 2.
        if (serviceListener != null) {
            serviceListener.onUploadLog(new OnEvaluateJavascriptCallback() {
                @Override
                public void onEvaluateJavascript(JSONObject jsonObject) {
                    evaluateJavascript(webViewWeakReference, callback, jsonObject, null);
                }
            });
        }
    }
}
