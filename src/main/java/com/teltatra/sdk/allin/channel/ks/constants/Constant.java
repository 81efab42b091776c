/*
 * Defines the three server result codes for an expired refresh token, an invalid refresh token and
 * a missing account, plus a test that marks them as codes after which stored login data is
 * discarded.
 */
package com.teltatra.sdk.allin.channel.ks.constants;

/**
 * 渠道使用的服务端结果码。
 */
public class Constant {

    /**
     * 刷新登录凭证已过期
     */
    public static final int CODE_REFRESH_TOKEN_EXPIRED = 100201101;

    /**
     * 刷新登录凭证无效（不存在或已在他处失效）
     */
    public static final int CODE_REFRESH_TOKEN_INVALID = 100201102;

    /**
     * 账号不存在
     */
    public static final int CODE_ACCOUNT_NOT_EXIST = 100201103;

    /**
     * Codes after which the stored login (auto-login token and the history entry) can never work
     * again, so it is deleted.
     */
    public static boolean shouldDeleteLoginHistory(int code) {
        // Example: 100201102 gives true; 1 or any other value gives false.
        return code == CODE_REFRESH_TOKEN_EXPIRED
                || code == CODE_REFRESH_TOKEN_INVALID
                || code == CODE_ACCOUNT_NOT_EXIST;
    }
}
