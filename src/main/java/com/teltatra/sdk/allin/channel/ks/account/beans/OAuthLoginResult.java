/*
 * Mutable holder for the outcome of an authorization login: code, message, the server's raw JSON
 * reply, the LoginType, a no-UI flag and the BaseOAuthLogin that produced it. Getters normalize
 * nulls to LoginType.UNKNOWN, an empty message and an empty JSON object. The game token, game id
 * and uid are read from the raw JSON on each call, so they reflect whatever object was last set.
 * The isAutoLogin, isTapTapLogin and isHistoryLogin checks classify the result by the runtime
 * class of the recorded source.
 */
package com.teltatra.sdk.allin.channel.ks.account.beans;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.oauth.auto.AutoLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.oauth.base.BaseOAuthLogin;
import com.teltatra.sdk.allin.channel.ks.account.oauth.history.HistoryAccountOAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.oauth.taptap.TapTapOAuthLoginImpl;

import org.json.JSONObject;

/**
 * 授权登陆结果
 */
@Keep
public class OAuthLoginResult {

    /**
     * Stays -1 until setCode or the four-argument constructor assigns a code.
     */
    private int code = -1;
    private String msg = "";
    /**
     * 服务器返回的原始数据
     */
    private JSONObject serverRawData = null;

    /**
     * login type
     */
    private LoginType loginType = LoginType.UNKNOWN;

    /**
     * 是否无页面登录
     */
    private boolean noUiLogin;

    private BaseOAuthLogin authLoginSource;

    /**
     * Leaves every field at its default: code -1, empty message, no raw data, LoginType.UNKNOWN
     * and no source.
     */
    public OAuthLoginResult() {
        //此处为需要的unknown
    }

    public OAuthLoginResult(int code, String msg, JSONObject serverRawData, LoginType loginType) {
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

    @NonNull
    public String getMsg() {
        return TextUtils.isEmpty(msg) ? "" : msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @NonNull
    public JSONObject getServerRawData() {
        // Lazily creates and stores an empty JSONObject, so later calls return that same instance
        // and writes into it are kept.
        if (serverRawData == null) {
            serverRawData = new JSONObject();
        }

        return serverRawData;
    }

    public void setServerRawData(JSONObject serverRawData) {
        this.serverRawData = serverRawData;
    }

    @NonNull
    public LoginType getLoginType() {
        return loginType == null ? LoginType.UNKNOWN : loginType;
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

    public BaseOAuthLogin getAuthLoginSource() {
        return authLoginSource;
    }

    public void setAuthLoginSource(BaseOAuthLogin authLoginSource) {
        this.authLoginSource = authLoginSource;
    }

    /**
     * 是無頁面登入
     */
    public boolean isAutoLogin() {
        // instanceof is false for null, so with no source recorded this check and the two below
        // all return false.
        return authLoginSource instanceof AutoLoginImpl;
    }

    public boolean isTapTapLogin() {
        return authLoginSource instanceof TapTapOAuthLoginImpl;
    }

    public boolean isHistoryLogin() {
        return authLoginSource instanceof HistoryAccountOAuthLoginImpl;
    }

    @NonNull
    public String getGameToken() {
        // A missing "game_token" key yields "" rather than null; if no raw data was set,
        // getServerRawData also stores an empty JSONObject as a side effect.
        return getServerRawData().optString("game_token", "");
    }

    @NonNull
    public String getGameID() {
        return getServerRawData().optString("game_id", "");
    }

    @NonNull
    public String getUid() {
        return getServerRawData().optString("uid", "");
    }

    @Override
    public String toString() {
        // Prints the raw fields, so a null serverRawData or loginType shows as null here even
        // though the getters would substitute defaults.
        return "AuthLoginResult{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", serverRawData=" + serverRawData +
                ", loginType=" + loginType +
                ", noUiLogin=" + noUiLogin +
                ", authLoginSource=" + authLoginSource +
                '}';
    }
}
