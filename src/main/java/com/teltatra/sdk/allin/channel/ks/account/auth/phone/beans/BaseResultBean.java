/*
 * Maps the passport server's common answer envelope and leaves data untyped, so one class serves
 * every endpoint. Callers check isSuccess and then read fields from getData, which converts the
 * Gson tree to an org.json object on each call.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.phone.beans;

import com.google.gson.JsonElement;

import org.json.JSONObject;

/**
 * 账号中心（passport）通用应答：result 1 为成功，errorMsg 为失败原因，data 为各接口自己的数据。
 */
public class BaseResultBean {

    private int result;
    private String errorMsg;
    /**
     * Kept as Gson's tree so any object shape parses; getData turns it into an org.json object.
     */
    private JsonElement data;

    public int getResult() {
        return result;
    }

    public String getErrorMsg() {
        return errorMsg == null ? "" : errorMsg;
    }

    public boolean isSuccess() {
        return result == 1;
    }

    /**
     * Never null: a missing or non-object data gives an empty object.
     */
    public JSONObject getData() {
        // An array or primitive data, e.g. [1,2], also gives an empty object, so optInt and
        // optString on it return their defaults.
        if (data == null || !data.isJsonObject()) {
            return new JSONObject();
        }
        try {
            return new JSONObject(data.toString());
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
