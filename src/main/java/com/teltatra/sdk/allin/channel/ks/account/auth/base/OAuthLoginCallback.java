/*
 * Callback that gets either a JSON response on success or an error code and message.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.base;

import org.json.JSONObject;

/**
 * 授权回调
 *
 */
public interface OAuthLoginCallback {

	void success(JSONObject response);

	void failed(int errorCode, String errorMsg);

}
