/*
 * Maps the action name scanQRCode to the account manager's QR scan and reports the outcome as a
 * toast instead of answering the page through a callback.
 */
package com.teltatra.sdk.allin.channel.ks.user.usercenter.actions;

import android.net.Uri;

import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.utils.ToastManager;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.channel.ks.KSSDK;
import com.teltatra.sdk.allin.channel.ks.account.interfaces.IScanQrcodeListener;

public class OpenScanCodeAction extends BaseAction {

    @Override
    public String getAction() {
        return "scanQRCode";
    }

    @Override
    public void execute(AllinWebView allinWebView, Uri uri) {
        KSSDK.getAccountManager().scanQRCode(new IScanQrcodeListener() {
            @Override
            public void onResult(int code, String msg) {
                // The toast text is the message followed by the code in brackets, e.g. message
                // "done" with code 0 gives done[0]; it is shown on the main activity.
                ToastManager.showToast(ActivityLifeCycleManager.ins().getMainActivity(), String.format("%s[%s]", msg, code));
            }
        });
    }
}
