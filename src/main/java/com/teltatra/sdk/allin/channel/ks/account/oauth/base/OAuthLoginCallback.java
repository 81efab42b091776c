/*
 * Receives an authorization login outcome: server JSON on success, or an error code and message.
 */
package com.teltatra.sdk.allin.channel.ks.account.oauth.base;

import org.json.JSONObject;

/**
 * 授权登录回调
 */
public interface OAuthLoginCallback {

    void success(JSONObject loginResult);

    void failed(int errorCode,String msg);
}
