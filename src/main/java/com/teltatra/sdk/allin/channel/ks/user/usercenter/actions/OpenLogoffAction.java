/*
 * Maps the action name accountDelete to the login manager's logoff call; nothing is sent back to
 * the page, and the web view and URI are not read.
 */
package com.teltatra.sdk.allin.channel.ks.user.usercenter.actions;

import android.net.Uri;

import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.channel.ks.account.KSOAuthLoginManager;

public class OpenLogoffAction extends BaseAction {

    @Override
    public String getAction() {
        return "accountDelete";
    }

    @Override
    public void execute(AllinWebView allinWebView, Uri uri) {
        KSOAuthLoginManager.getInstance().logoff();
    }

}
