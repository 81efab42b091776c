/*
 * Handles the showBindPhoneDialog bridge call by handing the web view to the listener supplied at
 * construction, which carries out the phone binding.
 */
package com.teltatra.sdk.allin.channel.ks.user.usercenter.bridges;

import android.net.Uri;

import com.teltatra.sdk.allin.base.allinbase.interfaces.SingleClickUtils;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.BaseBridge;
import com.teltatra.sdk.allin.channel.ks.account.bind.interfaces.OnH5BindPhoneListener;

/**
 * 展示绑定手机号对话框
 **/
public class ShowBindPhoneDialogBridge extends BaseBridge {

    private static final String TAG = "ShowBindPhoneDialogBridge";

    /**
     * May be null; in that case the bridge does nothing after the fast-click check.
     */
    private final OnH5BindPhoneListener mOnH5BindPhoneListener;

    public ShowBindPhoneDialogBridge(OnH5BindPhoneListener listener) {
        mOnH5BindPhoneListener = listener;
    }

    @Override
    public String getBridgeName() {
        return "showBindPhoneDialog";
    }

    @Override
    public void executeIFrameJS(AllinWebView allinWebView, Uri uri) {
        Flog.e(TAG, "showBindPhoneDialog uri=" + uri);
        // Repeated calls within SingleClickUtils' fast-click window, keyed by platform and
        // showBindPhoneDialog, are dropped so the binding flow is not started twice.
        if (SingleClickUtils.isFastClick("platform", "showBindPhoneDialog")) {
            return;
        }
        if (mOnH5BindPhoneListener != null) {
            mOnH5BindPhoneListener.doBind(allinWebView);
        }
    }
}
