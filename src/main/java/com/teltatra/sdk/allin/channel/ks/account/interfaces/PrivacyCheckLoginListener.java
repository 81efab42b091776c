package com.teltatra.sdk.allin.channel.ks.account.interfaces;

/**
 * 隐私协议已同意，继续登录
 */
public interface PrivacyCheckLoginListener {

    void onPositiveClick();
}
