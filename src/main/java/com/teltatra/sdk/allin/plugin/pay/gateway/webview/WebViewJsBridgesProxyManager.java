/*
 * Routes custom-scheme URLs from a web view to bridges registered under a command name. Bridges
 * are added with registerJSBridge. iFrameJSParser returns true only after running the bridge whose
 * command equals the URL authority of a jsbridge URL.
 */
package com.teltatra.sdk.allin.plugin.pay.gateway.webview;

import android.net.Uri;
import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.views.view.KwaiWebView;
import com.teltatra.sdk.allin.plugin.pay.gateway.webview.bridge.BaseJSBridge;

import java.util.HashMap;
import java.util.Map;

public class WebViewJsBridgesProxyManager {

    private final Map<String, BaseJSBridge> mIFrameJsBridges = new HashMap<>();

    public void registerJSBridge(BaseJSBridge jsBridge) {
        // A second bridge with the same command replaces the first.
        mIFrameJsBridges.put(jsBridge.getBridgeCommand(), jsBridge);
    }

    public boolean iFrameJSParser(KwaiWebView baseWebView, String url) {
        Uri uri = Uri.parse(url);
        // scheme or protocol - eg: http, https
        final String scheme = uri.getScheme();
        // 域名
        final String domain = uri.getAuthority();
        if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(domain)) {
            if (scheme.equals("http") || scheme.equals("https")) return false;
            if (scheme.equals("jsbridge")) {
                BaseJSBridge baseJSBridge = mIFrameJsBridges.get(domain);
                if (null != baseJSBridge) {
                    baseJSBridge.executeIFrameJS(baseWebView, url);
                    return true;
                }
                return false;
            }
        }
        return false;
    }


}
