package com.teltatra.sdk.allin.plugin.kscustomerservice.webview.bridge;

import android.net.Uri;
import android.webkit.WebView;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.views.view.KwaiWebView;
import com.teltatra.sdk.allin.plugin.customerservice.IServiceListener;
import com.teltatra.sdk.allin.plugin.customerservice.OnEvaluateJavascriptCallback;
import com.teltatra.sdk.allin.plugin.kscustomerservice.KWCustomerService;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Handles the "feedbackLog" command by answering the page on one callback up to twice. The first
 * reply, {"result":2}, is sent at once. The second reply is whatever JSON the service listener
 * passes to onUploadLog's callback. The function name is read from the request URL's "callback"
 * query parameter, and both replies go through BaseJSBridge.evaluateJavascript.
 */
public class FeedBackLogBridge extends BaseJSBridge {

    private static final String TAG = "FeedBackLogBridge";

    @Override
    public String getBridgeCommand() {
        return "feedbackLog";
    }

    @Override
    public void executeIFrameJS(KwaiWebView webView, String url) {
        final Uri uri = Uri.parse(url);

        // Both replies share one weak reference, so the listener's later callback cannot keep the
        // view alive.
        final WeakReference<WebView> webViewWeakReference = new WeakReference<>(webView.getWebView());
        try {
            JSONObject json = new JSONObject();
            json.put("result", 2);
            evaluateJavascript(webViewWeakReference, uri.getQueryParameter("callback"), json, null);
        } catch (Exception e) {
            // If building the first reply fails, the error is logged and the listener is still
            // asked to upload.
            Flog.e(TAG, e.getMessage());
        }
        IServiceListener serviceListener = KWCustomerService.getInstance().getServiceListener();
        // With no listener, the page receives only the immediate reply.
        if (serviceListener != null) {
            serviceListener.onUploadLog(new OnEvaluateJavascriptCallback() {
                @Override
                public void onEvaluateJavascript(JSONObject jsonObject) {
                    evaluateJavascript(webViewWeakReference, uri.getQueryParameter("callback"), jsonObject, null);
                }
            });
        }
    }
}
