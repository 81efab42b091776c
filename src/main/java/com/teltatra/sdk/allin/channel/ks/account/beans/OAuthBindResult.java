/*
 * Immutable result of an account bind attempt, holding a code, a message and the bound LoginType.
 * Its getters replace a null type with LoginType.UNKNOWN and a null or empty message with "", so
 * those getters never return null.
 */
package com.teltatra.sdk.allin.channel.ks.account.beans;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;

@Keep
public class OAuthBindResult {

    private final int code;

    private final String msg;

    private final LoginType mBindType;

    public OAuthBindResult(int code, String msg, LoginType loginType) {
        this.code = code;
        this.msg = msg;
        this.mBindType = loginType;
    }

    public int getCode() {
        return code;
    }

    @NonNull
    public String getBindType() {
        // Returns the string form through LoginType.type(), falling back to UNKNOWN's string when
        // the constructor got a null type.
        return mBindType == null ? LoginType.UNKNOWN.type() : mBindType.type();
    }

    @NonNull
    public LoginType getBindTypeEnum() {
        return mBindType == null ? LoginType.UNKNOWN : mBindType;
    }

    @NonNull
    public String getMsg() {
        return TextUtils.isEmpty(msg) ? "" : msg;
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
