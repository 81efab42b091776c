/*
 * Zone lookup callback: zone data on success, or a code and message on failure.
 */
package com.teltatra.sdk.allin.plugin.gateway.listener;

import org.json.JSONObject;

public interface ZoneListener {

    void onSuccess(JSONObject data);

    void onFail(int code, String msg);
}
