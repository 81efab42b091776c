/*
 * Sets up a KwaiWebView for the customer service page. Two bridges are registered in a
 * WebViewJsBridges set, and that set is handed to a KSWebViewClient. The WebView cookie store is
 * then cleared and refilled for the view's origin URL. Cookies come from the caller's map merged
 * with the WebCookieManager defaults. They are written once for the URL itself and again for a
 * dotted suffix of its host.
 */
package com.teltatra.sdk.allin.plugin.kscustomerservice.webview;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.views.view.KwaiWebView;
import com.teltatra.sdk.allin.plugin.customerservice.CustomerApiProxy;
import com.teltatra.sdk.allin.plugin.kscustomerservice.webview.bridge.CustomFeedbackBridge;
import com.teltatra.sdk.allin.plugin.kscustomerservice.webview.bridge.FeedBackLogBridge;

import java.util.HashMap;
import java.util.Set;

public class WebViewProxy {

    private final static String TAG = WebViewProxy.class.getSimpleName();

    public WebViewProxy() {
    }

    public void initWebView(KwaiWebView kwaiWebView, Activity activity, HashMap<String, String> cookies) {
        WebViewJsBridges jsBridges = new WebViewJsBridges();
        jsBridges.registerJSBridge(new CustomFeedbackBridge());
        jsBridges.registerJSBridge(new FeedBackLogBridge());
        // The client is installed before the cookie sync, and it is installed even when the sync
        // later bails out.
        kwaiWebView.getWebView().setWebViewClient(new KSWebViewClient(kwaiWebView, jsBridges));

        // Cookies are keyed to getOriginUrl, so that URL has to be set on the view before this
        // call.
        syncCookie(kwaiWebView.getOriginUrl(), cookies);
    }

    private void syncCookie(String url, HashMap<String, String> cookies) {
        try {

            // This return comes before any removal, so an empty URL leaves the existing cookies
            // untouched and only logs an error.
            if (TextUtils.isEmpty(url)) {
                Flog.e(TAG, "originUrl cannot be empty, syncCookie failed");
                return;
            }

            CookieSyncManager.createInstance(CustomerApiProxy.getContext());

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Both removals drop cookies left by earlier pages, so only the merged map written
            // below survives.
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();

            HashMap<String, String> defaultCookies = WebCookieManager.getInstance().getDefaultWebCookie();
            if (cookies == null) {
                cookies = new HashMap<>();
            }
            // When the caller passes a map, putAll writes into that map, and a default with the
            // same key replaces the caller's value.
            cookies.putAll(defaultCookies);

            Set<String> keys = cookies.keySet();
            for (String key : keys) {
                cookieManager.setCookie(url, key + "=" + cookies.get(key));
            }
            try {
                Uri uri = Uri.parse(url);
                if (uri != null && uri.getHost() != null) {
                    String host = uri.getHost();
                    // suffix of the host starting at its second-to-last dot
                    int index = host.lastIndexOf(".");
                    String hostSuffix = host.substring(0, index);
                    index = hostSuffix.lastIndexOf(".");
                    hostSuffix = host.substring(index);
                    Flog.d(TAG, "host = " + host + ", hostSuffix = " + hostSuffix);
                    keys = cookies.keySet();
                    for (String key : keys) {
                        cookieManager.setCookie(hostSuffix, key + "=" + cookies.get(key));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // flush persists everything set above, including the URL cookies when the domain step
            // failed.
            cookieManager.flush();

            Flog.d(TAG, "originUrl: " + url + ", cookies: " + cookieManager.getCookie(url));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
