/*
 * An immutable holder for a logoff outcome: code, message and login type. Its getters turn a null
 * or empty message into "" and a null type into LoginType.UNKNOWN.
 */
package com.teltatra.sdk.allin.channel.ks.logoff;

import android.text.TextUtils;

import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;

/**
 * 注销结果：code 1 为注销成功，10003 页面无法打开，10004 未登录。
 */
public class LogoffResult {
    private final int code;
    private final String msg;
    private final LoginType loginType;

    public LogoffResult(int code, String msg, LoginType loginType) {
        this.code = code;
        this.msg = msg;
        this.loginType = loginType;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return TextUtils.isEmpty(msg) ? "" : msg;
    }

    /**
     * UNKNOWN when the type was not known.
     */
    public LoginType getLoginType() {
        return loginType == null ? LoginType.UNKNOWN : loginType;
    }

    @Override
    public String toString() {
        // toString prints the raw msg field, so a null message appears as null here while getMsg
        // returns "".
        return "LogoffResult{code=" + code + ", msg='" + msg + "', loginType=" + getLoginType() + '}';
    }
}
