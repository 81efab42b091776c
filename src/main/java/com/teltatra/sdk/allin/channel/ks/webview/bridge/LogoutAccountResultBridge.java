/*
 * Handles the "logoutAccountResult" command as a finished account logoff. It reports success to
 * the account callback manager, logs the user out, finishes the hosting activity and closes the
 * user center container if one is held.
 */
package com.teltatra.sdk.allin.channel.ks.webview.bridge;

import android.app.Activity;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.views.view.KwaiWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.channel.ks.KSAccountCallbackManager;
import com.teltatra.sdk.allin.channel.ks.account.KSOAuthLoginManager;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.logoff.LogoffResult;
import com.teltatra.sdk.allin.channel.ks.user.usercenter.KSUserCenterManager;

/**
 * 注销结果
 */
public class LogoutAccountResultBridge extends BaseJSBridge {

    private static final String TAG = "logoutAccountResultBridge";

    @Override
    public String getBridgeCommand() {
        return "logoutAccountResult";
    }

    @Override
    public void executeIFrameJS(KwaiWebView baseWebView, String url) {
        Flog.d(TAG, "logoutAccountResult:onSuccess");
        // The login type is read before logout is called, so the reported result carries the type
        // of the session being ended. No exception is caught in this method.
        LoginType loginType = KSOAuthLoginManager.getInstance().getLoginSuccessResult().getLoginType();
        // Code 1 with "logoff success" is the only result this handler reports; the URL is never
        // read.
        LogoffResult logoffResult = new LogoffResult(1, "logoff success", loginType);
        KSAccountCallbackManager.getInstance().onLogoffResult(logoffResult);
        KSOAuthLoginManager.getInstance().logout(true);
        // 关闭WebView
        if (baseWebView.getContext() instanceof Activity) {
            ((Activity) baseWebView.getContext()).finish();
        }
        // The user center web view is closed apart from the activity finished above; null means
        // none is held.
        AllinWebView allinWebView = KSUserCenterManager.getInstance().getWebView();
        if (allinWebView != null) {
            allinWebView.closeContainer();
        }
    }

}
