/*
 * Receives the attach result; UnionPlatformManager sends "" when no union platform is loaded.
 */
package com.teltatra.sdk.allin.channel.ks.union.interfaces;

/**
 * 融合平台 attachBaseContext 结果
 */
public interface OnUnionAttachBaseContextListener {

    void onResult(String result);
}
