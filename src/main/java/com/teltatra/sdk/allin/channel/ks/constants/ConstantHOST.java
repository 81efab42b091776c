/*
 * Keeps the service hosts as public static mutable strings and builds the fixed page and API URLs
 * from them by plain concatenation. Each getter reads the field at call time. A URL built before
 * the hosts are assigned therefore starts with the empty default, and a later reassignment changes
 * every URL built after it.
 */
package com.teltatra.sdk.allin.channel.ks.constants;

/**
 * 渠道各接口的 Host。KSSDK.init 用游戏传入的 KSConfig 写入，之后各请求读取。
 * Not final on purpose: each init overwrites them, so the last init wins.
 */
public class ConstantHOST {

    public static String HOST = "";
    public static String HOST_H5 = "";
    public static String HOST_PAY = "";
    public static String HOST_PRIVACY = "";
    public static String HOST_BLACK_TAG_QUICK_LOGIN = "";
    public static String HOST_KWAI_QUICK_LOGIN = "";
    public static String HOST_OAUTH = "";
    public static String HOST_PASSPORT = "";

    /**
     * 游戏中心接口前缀（/anonymous、/login、/refresh_token、/logout、/user_info、/bind、/unbind 等）。
     * HOST carries the /game/... paths (e.g. /game/game-cloud-passport/token), so the game centre
     * base is HOST + "/game".
     */
    public static String getHostGame() {
        // Example: HOST "h" gives "h/game". When HOST is still empty the result is just "/game".
        return HOST + "/game";
    }

    /**
     * 用户中心页面
     */
    public static String getUserCenterUrl() {
        return HOST_H5 + "/user-center";
    }

    /**
     * 多账号管理页面
     */
    public static String getMultiLoginManagerUrl() {
        return HOST_H5 + "/multi-login";
    }

    /**
     * 用户名密码重置页面
     */
    public static String getUsernamePasswordResetUrl() {
        return HOST_H5 + "/username/reset-password";
    }

    /**
     * 账号中心（passport）账号管理页面
     */
    public static String getPassportAccountManagerUrl() {
        return HOST_H5 + "/passport/account";
    }

    /**
     * 账号注销页面
     */
    public static String getLogoffAccountUrl() {
        return HOST_H5 + "/account/logoff";
    }
}
