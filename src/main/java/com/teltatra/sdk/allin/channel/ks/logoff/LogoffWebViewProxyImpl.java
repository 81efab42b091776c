/*
 * Configures the account-logoff web page: onInitWebView registers close-button, base-info,
 * logout-result and open-browser JS bridges with the page's bridge registry, and initWebView runs
 * the base setup before showing the close button when the host activity is a KSWebViewActivity.
 * onDestroy has nothing to release.
 */
package com.teltatra.sdk.allin.channel.ks.logoff;

import android.app.Activity;

import com.teltatra.sdk.allin.base.allinbase.views.view.KwaiWebView;
import com.teltatra.sdk.allin.channel.ks.webview.IWebViewProxy;
import com.teltatra.sdk.allin.channel.ks.webview.KSWebViewActivity;
import com.teltatra.sdk.allin.channel.ks.webview.WebViewJsBridges;
import com.teltatra.sdk.allin.channel.ks.webview.bridge.CloseBtnBridge;
import com.teltatra.sdk.allin.channel.ks.webview.bridge.GetBaseInfoBridge;
import com.teltatra.sdk.allin.channel.ks.webview.bridge.LogoutAccountResultBridge;
import com.teltatra.sdk.allin.channel.ks.webview.bridge.OpenBrowserBridge;

import java.util.HashMap;

/**
 * 注销账号webView
 */
public class LogoffWebViewProxyImpl extends IWebViewProxy {
    /**
     * Holds this class's fully qualified name as text, so it has to change if the class is renamed
     * or moved.
     */
    public static final String CLASSPATH = "com.teltatra.sdk.allin.channel.ks.logoff.LogoffWebViewProxyImpl";
    @Override
    public void onInitWebView(KwaiWebView webView, Activity activity, WebViewJsBridges webViewJsBridges) {
        webViewJsBridges.registerJSBridge(new CloseBtnBridge());
        webViewJsBridges.registerJSBridge(new GetBaseInfoBridge());
        webViewJsBridges.registerJSBridge(new LogoutAccountResultBridge());
        webViewJsBridges.registerJSBridge(new OpenBrowserBridge());
    }

    @Override
    public void initWebView(KwaiWebView webView, Activity activity, HashMap<String, String> customParam) {
        super.initWebView(webView, activity, customParam);
        // Only a KSWebViewActivity host exposes showCloseBtn; other activities get no close
        // button.
        if(null != activity && activity instanceof KSWebViewActivity){
            ((KSWebViewActivity) activity).showCloseBtn();
        }

    }

    @Override
    public void onDestroy() {

    }
}
