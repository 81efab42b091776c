/*
 * Receives the LoginResult of a login; check its code before reading the game id or token.
 */
package com.teltatra.sdk.allin.channel.ks.interfaces;

import com.teltatra.sdk.allin.channel.ks.account.beans.LoginResult;

/**
 * 游戏的登录结果回调。code 1 为成功，此时 getGameID()/getGameToken() 可用；10001 为用户取消。
 */
public interface LoginCallback {

    void onResult(LoginResult loginResult);
}
