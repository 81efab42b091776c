/*
 * Argument-less callback invoked when the privacy policy is clicked.
 */
package com.teltatra.sdk.allin.channel.ks.account.views.interfaces;

/**
 * 隐私协议点击监听
 */
public interface OnPrivacyPolicyClickListener {
    void onClick();
}
