/*
 * Values are pulled from the game by key when needed, so they may change between calls.
 */
package com.teltatra.sdk.allin.plugin.gateway.listener;

/**
 * 动态参数，由游戏提供。Keys: "getServerListPageSize" (Integer), "getGameId", "getGameToken" and
 * "getGameHost" (String).
 */
public interface IDynamicParameterListener {

    Object getParams(String fn);
}
