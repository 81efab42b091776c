/*
 * Holds the mutable outcome of one login: the code, the message, the raw server JSON, the login
 * type, a no-UI flag, the authorizer that produced it, and optional union-platform account info.
 * The getters smooth over nulls. getServerRawData creates and keeps an empty JSONObject on first
 * use, so the token, game-id and uid helpers return "" when the server sent nothing. The
 * isAutoLogin, isTapTapLogin and isHistoryLogin checks classify the login by the runtime class of
 * the stored authorizer.
 */
package com.teltatra.sdk.allin.channel.ks.account.beans;

import android.text.TextUtils;

import com.teltatra.sdk.allin.channel.ks.account.auth.auto.AutoLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.auth.base.BaseAuthLogin;
import com.teltatra.sdk.allin.channel.ks.account.auth.history.HistoryAccountAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.auth.taptap.TapTapPartyAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;

import org.json.JSONObject;

public class LoginResult {

    /**
     * -1 stays the code until a setter or the full constructor replaces it, so a
     * default-constructed result never reads as a success value.
     */
    private int code = -1;
    private String msg = "";
    private JSONObject serverRawData = null;
    private LoginType loginType = LoginType.UNKNOWN;

    private boolean noUiLogin;

    private BaseAuthLogin authLoginSource;

    public LoginResult() {

    }


    public LoginResult(int code, String msg, JSONObject serverRawData, LoginType loginType) {
        this.code = code;
        this.msg = msg;
        this.serverRawData = serverRawData;
        this.loginType = loginType;
    }


    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        if (TextUtils.isEmpty(msg)) {
            return "";
        }
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public JSONObject getServerRawData() {
        if (serverRawData == null) {
            // The empty object is stored, not just returned, so later reads and any keys added by
            // callers use the same instance.
            serverRawData = new JSONObject();
        }
        return serverRawData;
    }

    public void setServerRawData(JSONObject serverRawData) {
        this.serverRawData = serverRawData;
    }

    public LoginType getLoginType() {
        if (loginType == null) {
            return LoginType.UNKNOWN;
        }
        return loginType;
    }

    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    public boolean isNoUiLogin() {
        return noUiLogin;
    }

    public void setNoUiLogin(boolean noUiLogin) {
        this.noUiLogin = noUiLogin;
    }

    public BaseAuthLogin getAuthLoginSource() {
        return authLoginSource;
    }

    public void setAuthLoginSource(BaseAuthLogin authLoginSource) {
        this.authLoginSource = authLoginSource;
    }

    /**
     * 快速登录
     */
    public boolean isAutoLogin() {
        // instanceof is false for null, so with no source set, all three is*Login checks return
        // false.
        return authLoginSource instanceof AutoLoginImpl;
    }

    /**
     * tap
     */
    public boolean isTapTapLogin() {
        return authLoginSource instanceof TapTapPartyAuthLoginImpl;
    }

    /**
     * 历史登录
     */
    public boolean isHistoryLogin() {
        return authLoginSource instanceof HistoryAccountAuthLoginImpl;
    }


    public String getGameToken() {
        // optString falls back to "" when "game_token" is missing; for example, raw data
        // {"uid":"7"} gives "" here and "7" from getUid.
        return getServerRawData().optString("game_token", "");
    }

    public String getGameID() {
        return getServerRawData().optString("game_id", "");
    }

    public String getUid() {
        return getServerRawData().optString("uid", "");
    }

    /**
     * Set separately from the server data; it stays null unless setUnionPlatformInfo is called.
     */
    private UnionPlatformAccountInfo mUnionPlatformAccountInfo;

    public UnionPlatformAccountInfo getUnionPlatformInfo() {
        return mUnionPlatformAccountInfo;
    }

    public void setUnionPlatformInfo(UnionPlatformAccountInfo unionPlatformAccountInfo) {
        mUnionPlatformAccountInfo = unionPlatformAccountInfo;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so a null serverRawData shows as "null" and msg appears as
        // stored, not as getMsg would normalize it.
        return "AuthLoginResult{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", serverRawData=" + serverRawData +
                ", loginType=" + loginType +
                ", noUiLogin=" + noUiLogin +
                ", authLoginSource=" + authLoginSource +
                '}';
    }

    /**
     * Carries only a platform account id alongside the login result.
     */
    public static class UnionPlatformAccountInfo {
        private String accountId;

        public String getAccountId() {
            return accountId;
        }

        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }
    }
}
