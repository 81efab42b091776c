/*
 * Mutable holder of the four customer-service login values, each starting as "".
 * WebCookieManager's putIfNotEmpty leaves out any value never set. Setters accept null, and that
 * emptiness check also skips it.
 */
package com.teltatra.sdk.allin.plugin.kscustomerservice.model;

/**
 * 客服页登录态：/passport/token 返回的 service_token、sid、uid 和 ssecurity。
 */
public class PassportInfo {

    private String serviceToken = "";
    private String sid = "";
    private String userId = "";
    private String ssecurity = "";

    public String getServiceToken() {
        return serviceToken;
    }

    public void setServiceToken(String serviceToken) {
        this.serviceToken = serviceToken;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSsecurity() {
        return ssecurity;
    }

    public void setSsecurity(String ssecurity) {
        this.ssecurity = ssecurity;
    }
}
