/*
 * Single callback for the role-history lookup; success and failure both arrive through onResult.
 */
package com.teltatra.sdk.allin.plugin.gateway.listener;

import org.json.JSONObject;

public interface GetRoleListListener {

    /**
     * The game server's answer as it came, or {result:20027, error_msg, data:[]} on failure.
     */
    void onResult(JSONObject result);
}
