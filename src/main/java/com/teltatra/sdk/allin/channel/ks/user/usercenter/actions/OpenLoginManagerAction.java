/*
 * Maps the action name loginManage to showing the multi-login manager through the login manager
 * singleton; the web view and URI are ignored, so query parameters the page sends have no effect.
 */
package com.teltatra.sdk.allin.channel.ks.user.usercenter.actions;

import android.net.Uri;

import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.channel.ks.account.KSOAuthLoginManager;

public class OpenLoginManagerAction extends BaseAction {

    private static final String TAG = "MultiLoginManagerBridge";

    @Override
    public String getAction() {
        return "loginManage";
    }

    @Override
    public void execute(AllinWebView allinWebView, Uri uri) {
        KSOAuthLoginManager.getInstance().showMultiLogin();
    }
}
