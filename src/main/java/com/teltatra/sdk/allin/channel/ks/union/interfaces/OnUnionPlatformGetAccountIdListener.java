/*
 * Single-method callback that hands the caller one system account id string.
 */
package com.teltatra.sdk.allin.channel.ks.union.interfaces;

/**
 * 融合平台系统账号 id；系统账号未登录时为空串
 */
public interface OnUnionPlatformGetAccountIdListener {

    void onResult(String accountId);
}
