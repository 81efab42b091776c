/*
 * Handles the web page's openDefaultBrowser call by opening the url from its query string in a new
 * in-app web view, not an external browser. The view is titled as the game account logoff
 * agreement. An empty or missing url only logs and returns.
 */
package com.teltatra.sdk.allin.channel.ks.logoff.bridges;

import android.net.Uri;
import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebViewManager;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.BaseBridge;
import com.teltatra.sdk.allin.base.allinbase.views.webview.configs.AllinWebViewConfig;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;

public class OpenBrowserBridge extends BaseBridge {

    private static final String TAG = "OpenBrowserBridge";

    @Override
    public void executeIFrameJS(AllinWebView allinWebView, Uri uri) {
        Flog.d(TAG, "uri=" + uri);
        String url = uri.getQueryParameter("url");
        if (TextUtils.isEmpty(url)) {
            Flog.d(TAG, "decodedUrl is empty");
            return;
        }
        // getQueryParameter has already decoded the value.
        Flog.d(TAG, "decodedUrl:" + url);
        // 打开游戏账号注销协议H5页面
        AllinWebViewConfig config = new AllinWebViewConfig.Builder()
                .setUrl(url)
                .setTitle("游戏账号注销协议")
                .setFloatingTitleBarEnabled(false)
                .setFixedTitleBackBtnEnabled(true)
                .build();
        // The page opens on the activity that KSApiProxy reports as the last one. It uses a fixed
        // title bar with a back button and no floating title bar. The calling web view is not
        // closed here.
        AllinWebViewManager.getInstance().openWebView(KSApiProxy.getLastActivity(), config);
    }

    @Override
    public String getBridgeName() {
        return "openDefaultBrowser";
    }
}
