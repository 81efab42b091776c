/*
 * Handles the changeAccount bridge call by logging out, then closing the web container once the
 * logout is reported to a temporary account listener.
 */
package com.teltatra.sdk.allin.channel.ks.user.usercenter.bridges;

import android.net.Uri;

import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.BaseBridge;
import com.teltatra.sdk.allin.channel.ks.KSAccountCallbackManager;
import com.teltatra.sdk.allin.channel.ks.account.KSOAuthLoginManager;

/**
 * 切换账号的 js调用模块
 **/
public class SwitchAccountBridge extends BaseBridge {

    @Override
    public String getBridgeName() {
        return "changeAccount";
    }

    @Override
    public void executeIFrameJS(AllinWebView allinWebView, Uri uri) {
        // The listener is registered before logout runs, so a logout notification raised during
        // that call is not missed. It unregisters itself after closing the container, but only
        // when the web view is non-null.
        KSAccountCallbackManager.getInstance().registerLoginListener(new KSAccountCallbackManager.AccountListenerImpl() {

            @Override
            public void onLogout() {
                if (allinWebView != null) {
                    allinWebView.closeContainer();
                    KSAccountCallbackManager.getInstance().unRegisterLoginListener(this);
                }
            }
        });
        KSOAuthLoginManager.getInstance().logout(true);
    }
}
