package com.teltatra.sdk.allin.channel.ks.account.interfaces;

import com.teltatra.sdk.allin.channel.ks.account.beans.LoginResult;

/**
 * 每种登录方式把登录结果交给 KSOAuthLoginManager
 */
public interface AuthLoginResultListener {

    void onResult(LoginResult loginResult);
}
