package com.teltatra.sdk.allin.channel.ks.account.interfaces;

/**
 * 扫码授权登录的结果
 */
public interface IScanQrcodeListener {

    void onResult(int code, String msg);
}
