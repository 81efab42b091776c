/*
 * Builds the cookie map for the channel's H5 pages at call time: the app id comes from KSApiProxy
 * and the game id and token from the KSOAuthLoginManager singleton. A map built before a login or
 * logout goes stale, so callers should ask again.
 */
package com.teltatra.sdk.allin.channel.ks.webview;

import com.teltatra.sdk.allin.channel.ks.account.KSOAuthLoginManager;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;

import java.util.HashMap;

/**
 * 渠道 H5 页面的默认 cookie：当前登录态的 app_id、game_id、game_token。
 */
public class WebCookieManager {

    /**
     * A new map on each call; game_id and game_token are "" when no one is logged in.
     */
    public static HashMap<String, String> getDefaultWebCookie() {
        HashMap<String, String> cookies = new HashMap<>();
        cookies.put("app_id", KSApiProxy.getAppID());
        cookies.put("game_id", KSOAuthLoginManager.getInstance().getGameId());
        cookies.put("game_token", KSOAuthLoginManager.getInstance().getGameToken());
        return cookies;
    }
}
