/*
 * Handles the "openDefaultBrowser" command by opening the link from the url query parameter inside
 * the SDK's own KSWebViewActivity with its title bar shown, not in an outside browser. The title
 * is always "游戏账号注销协议", whatever the link.
 */
package com.teltatra.sdk.allin.channel.ks.webview.bridge;

import android.net.Uri;
import android.os.Bundle;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.views.view.KwaiWebView;
import com.teltatra.sdk.allin.channel.ks.webview.KSWebViewActivity;

/**
 * 在内置WebView页面中打开链接
 */
public class OpenBrowserBridge extends BaseJSBridge {

    private static final String TAG = "OpenBrowserBridge";

    @Override
    public void executeIFrameJS(KwaiWebView baseWebView, String url) {
        Flog.d(TAG, "url value:" + url);
        Uri uri = Uri.parse(url);
        String targetUrl = uri.getQueryParameter("url");
        // A missing url parameter is only logged, and no page opens.
        if (targetUrl != null) {
            // getQueryParameter has already decoded the value.
            Flog.d(TAG, "decodedUrl:" + targetUrl);
            Bundle bundle = new Bundle();
            bundle.putString(KSWebViewActivity.EXTRA_TITLE, "游戏账号注销协议");
            bundle.putString(KSWebViewActivity.EXTRA_URL, targetUrl);
            bundle.putBoolean(KSWebViewActivity.EXTRA_NEED_SHOW_TITLE, true);
            // The activity is started from the web view's context.
            KSWebViewActivity.start(baseWebView.getContext(), bundle);
        } else {
            Flog.d(TAG, "decodedUrl is null");
        }
    }

    @Override
    public String getBridgeCommand() {
        return "openDefaultBrowser";
    }
}
