/*
 * Holds the result of one bind or unbind attempt as an unchangeable record: a numeric code, a
 * message and the login type involved. The getters put LoginType.UNKNOWN in place of a null type
 * and "" in place of a null or empty message, so callers never get null from them. toString shows
 * the type through getBindType.
 */
package com.teltatra.sdk.allin.channel.ks.account.beans;

import android.text.TextUtils;

import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;

public class BindResult {
    private final int code;
    private final String msg;

    private final LoginType mBindType;

    public BindResult(int code, String msg, LoginType bindType) {
        this.code = code;
        this.msg = msg;
        this.mBindType = bindType;
    }


    public int getCode() {
        return code;
    }


    /**
     * Gives the string form of the type; getBindTypeEnum gives the enum itself, with the same
     * UNKNOWN fallback.
     */
    public String getBindType() {
        if (mBindType == null) {
            return LoginType.UNKNOWN.type();
        }
        return mBindType.type();
    }

    public LoginType getBindTypeEnum() {
        if (mBindType == null) {
            return LoginType.UNKNOWN;
        }
        return mBindType;
    }

    public String getMsg() {
        if (TextUtils.isEmpty(msg)) {
            return "";
        }
        return msg;
    }

    @Override
    public String toString() {
        return "BindResult{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", loginType=" + getBindType() +
                '}';
    }
}
