/*
 * Maps the action name feedback to opening the feedback screen through KSApiProxy; the web view
 * and URI are ignored and nothing is returned to the page.
 */
package com.teltatra.sdk.allin.channel.ks.user.usercenter.actions;

import android.net.Uri;

import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;

public class OpenFeedbackAction extends BaseAction {
    @Override
    public String getAction() {
        return "feedback";
    }

    @Override
    public void execute(AllinWebView allinWebView, Uri uri) {
        KSApiProxy.openFeedback();
    }
}
