/*
 * A single-method callback that carries the attach result string to the game.
 */
package com.teltatra.sdk.allin.channel.ks.interfaces;

/**
 * 融合平台 attachBaseContext 的结果，原样交给游戏
 */
public interface OnAttachBaseContextListener {

    void onResult(String result);
}
