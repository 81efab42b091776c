/*
 * Bridge the page reaches under the name customFeedback. executeIFrameJS ignores the web view and
 * uri and calls CustomerApiProxy.openFeedback, which opens the feedback page with an empty cookie
 * object and sends nothing back to this page.
 */
package com.teltatra.sdk.allin.plugin.kscustomerservice.webview.bridges;

import android.net.Uri;

import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.BaseBridge;
import com.teltatra.sdk.allin.plugin.customerservice.CustomerApiProxy;

/**
 * 客服页打开反馈页。
 */
public class CustomFeedbackBridge extends BaseBridge {

    @Override
    public String getBridgeName() {
        return "customFeedback";
    }

    @Override
    public void executeIFrameJS(AllinWebView allinWebView, Uri uri) {
        CustomerApiProxy.openFeedback();
    }
}
