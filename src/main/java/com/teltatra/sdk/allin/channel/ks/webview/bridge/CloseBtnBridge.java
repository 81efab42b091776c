/*
 * Handles the "toggleCloseBtn" command by reading the hide query parameter and passing it to the
 * hosting KSWebViewActivity to show or hide its close button; hosts of any other type are ignored.
 */
package com.teltatra.sdk.allin.channel.ks.webview.bridge;

import android.net.Uri;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.views.view.KwaiWebView;
import com.teltatra.sdk.allin.channel.ks.webview.KSWebViewActivity;

/**
 * 控制右上角关闭按钮
 */
public class CloseBtnBridge extends BaseJSBridge {

    private static final String TAG = "CloseBtnBridge";

    @Override
    public void executeIFrameJS(KwaiWebView baseWebView, String url) {
        Uri uri = Uri.parse(url);
        String hide = uri.getQueryParameter("hide");
        Flog.d(TAG, "toggleCloseBtn:" + hide);
        // Boolean.parseBoolean is true only for "true" in any case, so a missing hide (null) or
        // any other text gives false.
        if (baseWebView.getContext() instanceof KSWebViewActivity) {
            ((KSWebViewActivity) baseWebView.getContext()).updateCloseBtn(Boolean.parseBoolean(hide));
        }
    }

    @Override
    public String getBridgeCommand() {
        return "toggleCloseBtn";
    }
}
