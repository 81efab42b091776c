package com.teltatra.sdk.allin.plugin.kscustomerservice.webview.bridge;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.BaseBridge;
import com.teltatra.sdk.allin.base.allinbase.views.view.KwaiWebView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Base type for customer service JS bridges. Each subclass names its command in getBridgeCommand
 * and handles a matching request URL in executeIFrameJS, with optional onFinish and
 * onActivityResult hooks. The static evaluateJavascript sends a JSON reply to a named page
 * function on the UI thread.
 */
public abstract class BaseJSBridge {

    public abstract String getBridgeCommand();

    public abstract void executeIFrameJS(KwaiWebView webView, String url);

    public void onFinish() {
    }

    public void onActivityResult(final WebView webView, Context context, int requestCode, int resultCode, Intent data) {
    }

    /**
     * The weak reference keeps a pending reply from holding the WebView alive. json must be
     * non-null, because its toString runs inside the posted task.
     */
    public static void evaluateJavascript(final WeakReference<WebView> weakReference, final String jsName, final JSONObject json, final ValueCallback<String> callback) {
        if (weakReference == null || weakReference.get() == null) return;
        // A null or non-matching name drops the call.
        if (jsName == null || !BaseBridge.JS_FUNCTION_NAME.matcher(jsName).matches()) return;
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                // This is checked again because the view can be collected between posting the task
                // and running it.
                if (weakReference == null || weakReference.get() == null) return;
                // Both branches call jsName(json), for example cb({"result":2}). Only the
                // KITKAT-and-later path passes callback; the loadUrl path never invokes it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    weakReference.get().evaluateJavascript("javascript:" + jsName + "(" + json.toString() + ")", callback);
                } else {
                    weakReference.get().loadUrl("javascript:" + jsName + "(" + json.toString() + ");");
                }
            }
        });
    }
}
