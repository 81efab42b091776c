/*
 * Callback that delivers a trade cashier result as a JSON object, or a failure code and message.
 */
package com.teltatra.sdk.allin.plugin.pay.interfaces;

import org.json.JSONObject;

public interface QrPayTradeCashierResultCallback {
    void onSuccess(JSONObject tradeCashierResult);

    void onFailed(String code, String message);
}
