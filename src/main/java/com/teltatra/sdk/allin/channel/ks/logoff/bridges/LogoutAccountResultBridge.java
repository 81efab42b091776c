/*
 * Handles the web page's logoutAccountResult call as a completed account logoff. It sends a
 * success result with the current login type to the registered callbacks, logs the user out, and
 * closes the web container. The call's query parameters are not read.
 */
package com.teltatra.sdk.allin.channel.ks.logoff.bridges;

import android.net.Uri;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.BaseBridge;
import com.teltatra.sdk.allin.channel.ks.KSAccountCallbackManager;
import com.teltatra.sdk.allin.channel.ks.account.KSOAuthLoginManager;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.logoff.LogoffResult;

public class LogoutAccountResultBridge extends BaseBridge {
    private static final String TAG = "logoutAccountResultBridge";

    @Override
    public void executeIFrameJS(AllinWebView allinWebView, Uri uri) {
        Flog.d(TAG, "logoutAccountResult:onSuccess");
        // The login type is read before logout(true) is called below, so the result carries the
        // type of the session being logged off.
        LoginType loginType = KSOAuthLoginManager.getInstance().getLoginSuccessResult().getLoginType();
        LogoffResult result = new LogoffResult(1, "logoff success", loginType);
        KSAccountCallbackManager.getInstance().onLogoffResult(result);
        KSOAuthLoginManager.getInstance().logout(true);
        if (null != allinWebView) {
            allinWebView.closeContainer();
        }
    }

    @Override
    public String getBridgeName() {
        return "logoutAccountResult";
    }
}
