/*
 * Turns the page's payment-result bridge call into a success or failure call on the listener
 * passed to the constructor, deciding by the code query parameter.
 */
package com.teltatra.sdk.allin.plugin.pay.view.bridges;

import android.net.Uri;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.BaseBridge;
import com.teltatra.sdk.allin.plugin.pay.interfaces.QrPayResultListener;

public class QrPayResult extends BaseBridge{
    private static final String TAG = "QrPayResult";
    private final QrPayResultListener mPayResultListener;

    public QrPayResult(QrPayResultListener payResultListener) {
        this.mPayResultListener = payResultListener;
    }

    @Override
    public void executeIFrameJS(AllinWebView webview, Uri uri) {
        // With no listener, the URI is neither logged nor read.
        if (mPayResultListener == null) {
            Flog.d(TAG, "payResultListener is null");
            return;
        }
        Flog.d(TAG, "executeIFrameJS uri="+uri);
        String code = uri.getQueryParameter("code");
        String msg = uri.getQueryParameter("msg");
        // Only a code of exactly "0" counts as success. Any other value, including a missing code,
        // goes to onFailed with the raw code and msg, either of which may be null.
        if ("0".equals(code)) {
            mPayResultListener.onSuccess();
        } else {
            mPayResultListener.onFailed(code, msg);
        }
    }

    @Override
    public String getBridgeName() {
        return "callHandler_payResult";
    }
}
