/*
 * Carries the host's result back; FeedBackLogBridge relays it to the page's callback.
 */
package com.teltatra.sdk.allin.plugin.customerservice;

import org.json.JSONObject;

public interface OnEvaluateJavascriptCallback {

    void onEvaluateJavascript(JSONObject jsonObject);
}
