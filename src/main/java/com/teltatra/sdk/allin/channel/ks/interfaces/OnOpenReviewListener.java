/*
 * A two-outcome callback: onSuccess, or onFailed with a numeric code and a message.
 */
package com.teltatra.sdk.allin.channel.ks.interfaces;

/**
 * 打开评价弹窗的结果
 */
public interface OnOpenReviewListener {

    void onSuccess();

    void onFailed(int code, String msg);
}
