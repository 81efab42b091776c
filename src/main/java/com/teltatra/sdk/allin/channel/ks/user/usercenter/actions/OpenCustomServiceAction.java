/*
 * Maps the action name customerService to opening customer service through KSApiProxy; the web
 * view and URI are ignored and nothing is returned to the page.
 */
package com.teltatra.sdk.allin.channel.ks.user.usercenter.actions;

import android.net.Uri;

import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;

public class OpenCustomServiceAction extends BaseAction {
    @Override
    public String getAction() {
        return "customerService";
    }

    @Override
    public void execute(AllinWebView allinWebView, Uri uri) {
        KSApiProxy.openCustomService();
    }
}
