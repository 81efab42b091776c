/*
 * Delivers the cashier's result from the web page to the callback passed to the constructor. A
 * code of "0" yields the parsed data object, and any other code yields the code and message.
 */
package com.teltatra.sdk.allin.plugin.pay.view.bridges;

import android.net.Uri;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.BaseBridge;
import com.teltatra.sdk.allin.plugin.pay.interfaces.QrPayTradeCashierResultCallback;

import org.json.JSONObject;

/**
 * <p>
 *     支付结果
 * </p>
 */
public class TradeCashierResult extends BaseBridge{
    private static final String TAG = "TradeCashierResult";
    private final QrPayTradeCashierResultCallback mCashierResultCallback;

    public TradeCashierResult(QrPayTradeCashierResultCallback cashierResultCallback) {
        this.mCashierResultCallback = cashierResultCallback;
    }

    @Override
    public void executeIFrameJS(AllinWebView webview, Uri uri) {
        // A null callback makes the call a no-op, without logging.
        if (mCashierResultCallback == null) {
            return;
        }
        try {
            String code = uri.getQueryParameter("code");
            String msg = uri.getQueryParameter("msg");
            Flog.d(TAG, msg+" ["+code+"]");
            if ("0".equals(code)) {
                String data = uri.getQueryParameter("data");
                // Success relies on data being a JSON object. If it does not parse, the exception
                // is caught and logged at debug level, and neither onSuccess nor onFailed runs.
                JSONObject jsonObject = new JSONObject(data);
                mCashierResultCallback.onSuccess(jsonObject);
            } else {
                mCashierResultCallback.onFailed(code, msg);
            }
        } catch (Exception e) {
            Flog.d(TAG, "executeIFrameJS exception:"+e);
        }

    }

    @Override
    public String getBridgeName() {
        return "tradeCashierResult";
    }
}
