/*
 * Base type for bridges: subclasses name the command matched against the URL authority and handle
 * the call. The static helper invokes a named page function with a JSON argument on the UI thread.
 * It holds the web view weakly so a queued call does not keep it alive.
 */
package com.teltatra.sdk.allin.plugin.pay.gateway.webview.bridge;

import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;
import com.teltatra.sdk.allin.base.allinbase.views.view.KwaiWebView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public abstract class BaseJSBridge {

    /**
     * The returned value is the map key the proxy manager compares with the URL authority.
     */
    public abstract String getBridgeCommand();

    public abstract void executeIFrameJS(KwaiWebView baseWebView, String url);

    public static void evaluateJavascript(final WeakReference<WebView> webView, final
    String jsName, final JSONObject value, final ValueCallback<String> callback) {
        // Returns early on a null or already-cleared reference, so nothing is queued.
        if (null == webView || null == webView.get()) return;
        ThreadUtil.executeUI(
                new Runnable() {
                    @Override
                    public void run() {
                        // The view may be collected between posting and running, so the reference
                        // is checked again.
                        if(webView.get() == null){
                            return;
                        }
                        // For jsName "onPay" and value {"a":1} this runs
                        // javascript:onPay({"a":1}). Only this branch passes the result to
                        // callback; the loadUrl path never calls it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webView.get().evaluateJavascript(
                                    "javascript:" + jsName + "(" + value.toString() + ")", callback);
                        } else {
                            webView.get().loadUrl(
                                    "javascript:" + jsName + "(" + value.toString() + ");");
                        }
                    }
                });
    }
}
