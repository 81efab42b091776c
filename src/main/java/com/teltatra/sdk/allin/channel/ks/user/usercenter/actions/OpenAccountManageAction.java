/*
 * Maps the action name accountManage to opening the account manager through the login manager
 * singleton; the web view and URI are not read and nothing is sent back.
 */
package com.teltatra.sdk.allin.channel.ks.user.usercenter.actions;

import android.net.Uri;

import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.channel.ks.account.KSOAuthLoginManager;

public class OpenAccountManageAction extends BaseAction {
    @Override
    public String getAction() {
        return "accountManage";
    }

    @Override
    public void execute(AllinWebView allinWebView, Uri uri) {
        KSOAuthLoginManager.getInstance().showAccountManager();
    }
}
