/*
 * Server-list callback; unlike ZoneListener, onFail also carries a JSON payload next to the code
 * and message.
 */
package com.teltatra.sdk.allin.plugin.gateway.listener;

import org.json.JSONObject;

public interface ServerListListener {

    /**
     * @param data {recommendData, groupDatas[]}
     */
    void onSuccess(JSONObject data);

    void onFail(int code, String msg, JSONObject data);
}
