package com.teltatra.sdk.allin.channel.ks.account.interfaces;

/**
 * 发送短信验证码的结果
 */
public interface OnSendVerifyCodeListener {

    void onSuccess();

    void onFailed(int code, String msg);
}
