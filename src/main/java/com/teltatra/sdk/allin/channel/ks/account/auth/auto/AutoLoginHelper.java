/*
 * Persists the game id, login type and refresh token that auto login reuses, all in one
 * MMKVUtils-backed file named after the current channel. A single lazily created instance fixes
 * that file name once, so every cache and get call reads and writes the same file. Each getter
 * falls back to an empty string when nothing is stored, and clear() wipes the whole file.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.auto;

import com.teltatra.sdk.allin.base.allinbase.utils.MMKVUtils;
import com.teltatra.sdk.allin.channel.ks.KSSDK;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.utils.LoginTypeUtil;

public class AutoLoginHelper {

    private static final String GAME_ID = "allin_game_id";
    private static final String LOGIN_TYPE = "allin_auth_type";
    private static final String TOKEN = "allin_auto_token";
    private final String fileName;

    private AutoLoginHelper() {
        // The channel is read once, when the holder class first initializes, because the field is
        // final and set only here.
        fileName = KSSDK.getIns().getChannel() + "_allin_sdk_token";
    }

    public static AutoLoginHelper getInstance() {
        return Holder.INS;
    }

    /**
     * Holder idiom: the JVM builds INS on the first getInstance() call, and class initialization
     * keeps that creation to a single instance.
     */
    private static class Holder {
        private static final AutoLoginHelper INS = new AutoLoginHelper();
    }

    public void cacheGameId(String gameId) {
        MMKVUtils.saveString(fileName, GAME_ID, gameId);
    }

    public String getCachedGameId() {
        return MMKVUtils.getString(fileName, GAME_ID, "");
    }

    public void cacheLoginType(LoginType loginType) {
        // A null loginType throws here, because value() is called on it before anything is saved.
        MMKVUtils.saveString(fileName, LOGIN_TYPE, loginType.value());
    }

    public LoginType getCacheLoginType() {
        // An absent entry reaches transformLoginType as an empty string, and that method decides
        // which type it becomes.
        String cacheLoginType = MMKVUtils.getString(fileName, LOGIN_TYPE, "");
        return LoginTypeUtil.transformLoginType(cacheLoginType);
    }

    public void cacheToken(String refreshToken) {
        MMKVUtils.saveString(fileName, TOKEN, refreshToken);
    }

    public String getCacheToken() {
        return MMKVUtils.getString(fileName, TOKEN, "");
    }

    public void clear() {
        MMKVUtils.clearAll(fileName);
    }
}
