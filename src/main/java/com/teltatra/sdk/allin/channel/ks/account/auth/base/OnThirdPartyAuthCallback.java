/*
 * Callback for third-party authorization that gets either the authorization result or an error
 * code and message.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.base;

import com.teltatra.sdk.allin.channel.ks.account.beans.ThirdPartyAuthResult;

public interface OnThirdPartyAuthCallback {

	void onSuccess(ThirdPartyAuthResult thirdAuthInfo);

	void onFailed(int code, String error);

}
