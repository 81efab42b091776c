/*
 * Receives the single BindResult when a bind-account request finishes.
 */
package com.teltatra.sdk.allin.channel.ks.interfaces;

import com.teltatra.sdk.allin.channel.ks.account.beans.BindResult;

/**
 * 游戏调用绑定账号的结果回调
 */
public interface BindAccountCallback {

    void onBind(BindResult bindResult);
}
