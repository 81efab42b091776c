/*
 * Callback that receives the new checked state of a privacy-agreement choice.
 */
package com.teltatra.sdk.allin.channel.ks.account.views.interfaces;

/**
 * 隐私协议选择监听
 */
public interface OnPrivacyCheckChangeListener {
    void onCheckedChanged(boolean check);
}
