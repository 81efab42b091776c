/*
 * Holds one operator token with an optional access code, the time it was obtained and a lifetime
 * in seconds, and tells whether that lifetime has passed.
 */
package com.teltatra.sdk.allin.channel.ks.account.oauth.phone.operator.model;

import android.text.TextUtils;

/**
 * 运营商鉴权信息
 */
public class OperatorAuthInfo {
    
    /**
     * token
     */
    private String                    token       = "";
    
    /**
     * 鉴权code
     */
    private String                    accessCode  = "";
    
    /**
     * 时间戳（获取token的时间）
     */
    private long                      timestamp;
    
    /**
     * token 过期时间
     */
    private int                       expiredTime;
    
    /**
     * 构造函数
     */
    public OperatorAuthInfo(String token) {
        this.token = token;
    }
    
    /**
     * 构造函数
     */
    public OperatorAuthInfo(String token, String accessCode) {
        this.token = token;
        this.accessCode = accessCode;
        // Only this constructor stamps the time; the one-argument constructor leaves timestamp at
        // 0 and accessCode at "".
        this.timestamp = System.currentTimeMillis();
    }
    
    /**
     * 设置过期时间
     */
    public void setExpiredTime(int expiredTime) {
        this.expiredTime = expiredTime;
    }
    
    /**
     * 获取token
     */
    public String getToken() {
        return token;
    }
    
    /**
     * 获取鉴权code
     */
    public String getAccessCode() {
        // Turns a null code into "", for example when null was passed to the constructor.
        return TextUtils.isEmpty(accessCode) ? "" : accessCode;
    }
    
    /**
     * 数据是否过期，超出 expiredTime 秒，就算过期
     */
    public boolean isDataExpired() {
        long currentTime = System.currentTimeMillis();
        // The test is strictly greater. With expiredTime 7200 the limit is 7,200,000 ms, so a
        // token stamped at T is still valid at T+7,200,000 ms and expired one millisecond later.
        // Until setExpiredTime is called the lifetime is 0.
        return currentTime - timestamp > expiredTime * 1000;
    }
}
