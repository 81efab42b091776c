/*
 * Carries the token and access code from a mobile carrier login, stamping the creation time in the
 * two-argument constructor so that isDataExpired can compare elapsed time against a lifetime set
 * in seconds.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.model;

import android.text.TextUtils;

/**
 * 运营商登录类信息
 *
 */
public class OperatorAuthInfo {
    private int expiredTime;
    private String token = "";
    private String accessCode = "";
    private long timestamp;

    public OperatorAuthInfo(String token){
        this.token = token;
    }

    public OperatorAuthInfo(String token, String accessCode) {
        this.token = token;
        this.accessCode = accessCode;
        timestamp = System.currentTimeMillis();
    }

    public void setExpiredTime(int expiredTime) {
        this.expiredTime = expiredTime;
    }

    public String getToken() {
        return token;
    }

    public String getAccessCode() {
        if (TextUtils.isEmpty(accessCode)) {
            return "";
        }
        return accessCode;
    }

    public boolean isDataExpired() {
        // Seconds become milliseconds: with expiredTime 60, the data counts as expired once more
        // than 60000 ms have passed; left at 0, any elapsed time counts as expired.
        return System.currentTimeMillis() - timestamp > expiredTime * 1000;
    }
}
