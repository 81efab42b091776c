/*
 * Handles the "finish" command by finishing the activity that hosts the web view; when the view's
 * context is not an Activity, nothing happens.
 */
package com.teltatra.sdk.allin.channel.ks.webview.bridge;

import android.app.Activity;

import com.teltatra.sdk.allin.base.allinbase.views.view.KwaiWebView;

/**
 * 关闭Activity
 */
public class FinishBridge extends BaseJSBridge {

    @Override
    public void executeIFrameJS(KwaiWebView baseWebView, String url) {
        if (baseWebView.getContext() instanceof Activity) {
            ((Activity) baseWebView.getContext()).finish();
        }
    }

    @Override
    public String getBridgeCommand() {
        return "finish";
    }
}
