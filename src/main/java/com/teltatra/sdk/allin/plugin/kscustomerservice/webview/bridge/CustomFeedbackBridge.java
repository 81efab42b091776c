package com.teltatra.sdk.allin.plugin.kscustomerservice.webview.bridge;

import com.teltatra.sdk.allin.base.allinbase.views.view.KwaiWebView;
import com.teltatra.sdk.allin.plugin.customerservice.CustomerApiProxy;

/**
 * Handles the "customFeedback" command: any matching request calls CustomerApiProxy.openFeedback
 * and ignores both the view and the URL.
 */
public class CustomFeedbackBridge extends BaseJSBridge {
    public final static String COMMAND = "customFeedback";

    @Override
    public String getBridgeCommand() {
        return COMMAND;
    }

    @Override
    public void executeIFrameJS(KwaiWebView webView, String url) {
        CustomerApiProxy.openFeedback();
    }
}
