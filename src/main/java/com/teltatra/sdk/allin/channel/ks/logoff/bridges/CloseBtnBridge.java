/*
 * Handles the web page's toggleCloseBtn call by reading the hide query parameter and then hiding
 * or showing the web view's close button.
 */
package com.teltatra.sdk.allin.channel.ks.logoff.bridges;

import android.net.Uri;
import android.view.View;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.BaseBridge;

public class CloseBtnBridge extends BaseBridge {

    private static final String TAG = "CloseBtnBridge";

    @Override
    public void executeIFrameJS(AllinWebView allinWebview, Uri uri) {
        String hideStr = uri.getQueryParameter("hide");
        Flog.d(TAG, "toggleCloseBtn:" + hideStr);
        // The default is false, so the button is shown unless hide equals "true", ignoring case.
        // For example, hide=TRUE hides it, while hide=1 or a missing parameter shows it.
        boolean hide = false;
        try {
            hide = Boolean.parseBoolean(hideStr);
        } catch (Exception e) {
            // ignore
        }
        if (null != allinWebview) {
            allinWebview.setCloseButtonVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public String getBridgeName() {
        return "toggleCloseBtn";
    }
}
