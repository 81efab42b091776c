/*
 * Maps the action name showPrivacyProtocol to showing the privacy protocol dialog through
 * KSApiProxy, ignoring the web view and URI and returning nothing to the page.
 */
package com.teltatra.sdk.allin.channel.ks.user.usercenter.actions;

import android.net.Uri;

import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;

public class OpenPrivacyProtocolAction extends BaseAction {

    @Override
    public String getAction() {
        return "showPrivacyProtocol";
    }

    @Override
    public void execute(AllinWebView allinWebView, Uri uri) {
        KSApiProxy.showPrivacyProtocolDialog();
    }

}
