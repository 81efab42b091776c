/*
 * Callback for a user-info query: onSuccess receives the parsed profile, onFailed an error code
 * and message.
 */
package com.teltatra.sdk.allin.channel.ks.user.interfaces;

import com.teltatra.sdk.allin.channel.ks.user.infos.AllinUserInfo;

public interface QueryUserInfoListener {

    void onSuccess(AllinUserInfo allinUserInfo);
    void onFailed(int errorCode, String errorMsg);
}
