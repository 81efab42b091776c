/*
 * Lazily created singleton that builds the customer-service page cookies. setPassportInfo stores
 * the latest login state and clear drops it. getDefaultWebCookie always adds app_id, game_id and
 * game_token from CustomerApiProxy, which are "" before init. It adds only the non-empty passport
 * values on top.
 */
package com.teltatra.sdk.allin.plugin.kscustomerservice.webview;

import android.text.TextUtils;

import com.teltatra.sdk.allin.plugin.customerservice.CustomerApiProxy;
import com.teltatra.sdk.allin.plugin.kscustomerservice.model.PassportInfo;

import java.util.HashMap;

/**
 * 客服页默认Cookie：应用和游戏登录信息，加上最近一次请求到的客服登录态(PassportInfo)。
 */
public class WebCookieManager {

    private static volatile WebCookieManager instance;
    /**
     * volatile, so a passport set on one thread is seen by the thread building cookies; it is
     * replaced whole, never edited here.
     */
    private volatile PassportInfo mPassportInfo;

    public static WebCookieManager getInstance() {
        if (instance == null) {
            synchronized (WebCookieManager.class) {
                if (instance == null) {
                    instance = new WebCookieManager();
                }
            }
        }
        return instance;
    }

    public void setPassportInfo(PassportInfo passportInfo) {
        mPassportInfo = passportInfo;
    }

    public void clear() {
        mPassportInfo = null;
    }

    /**
     * A new map each call, so the caller may add to it. Empty passport values are left out.
     */
    public HashMap<String, String> getDefaultWebCookie() {
        HashMap<String, String> cookies = new HashMap<>();
        cookies.put("app_id", CustomerApiProxy.getAppId());
        cookies.put("game_id", CustomerApiProxy.getGameId());
        cookies.put("game_token", CustomerApiProxy.getGameToken());
        // Read once into a local, so a clear on another thread cannot turn the four reads below
        // into a null access halfway.
        PassportInfo info = mPassportInfo;
        if (info != null) {
            // For example, a passport with only sid non-empty adds just that key, giving a map of
            // four entries.
            putIfNotEmpty(cookies, "service_token", info.getServiceToken());
            putIfNotEmpty(cookies, "sid", info.getSid());
            putIfNotEmpty(cookies, "uid", info.getUserId());
            putIfNotEmpty(cookies, "ssecurity", info.getSsecurity());
        }
        return cookies;
    }

    private static void putIfNotEmpty(HashMap<String, String> cookies, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            cookies.put(key, value);
        }
    }
}
