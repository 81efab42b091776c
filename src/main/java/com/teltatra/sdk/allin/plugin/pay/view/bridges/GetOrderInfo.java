/*
 * Answers the page's getOrderInfo bridge call. It sends back the order and merchant ids fixed at
 * construction as a JSON object with the keys outTradeNo and merchantId, through the callback
 * named in the request URI.
 */
package com.teltatra.sdk.allin.plugin.pay.view.bridges;

import android.net.Uri;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.BaseBridge;

import org.json.JSONObject;

public class GetOrderInfo extends BaseBridge {
    private String mOrderId;
    private String mMerchantId;
    public GetOrderInfo(String orderId, String merchantId) {
        this.mOrderId = orderId;
        this.mMerchantId = merchantId;
    }

    @Override
    public void executeIFrameJS(AllinWebView webview, Uri uri) {
        // With org.json, putting a null value removes the key, so a null id is left out of the
        // reply rather than sent as null.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("outTradeNo", mOrderId);
            jsonObject.put("merchantId", mMerchantId);
            String callback = uri.getQueryParameter("callback");
            evaluateJavascript(webview, callback, jsonObject, null);
        } catch (Exception e) {
            Flog.e(getBridgeName(), e.getMessage());
        }
    }

    @Override
    public String getBridgeName() {
        return "getOrderInfo";
    }
}
