package com.teltatra.sdk.allin.channel.ks.account.beans;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方授权结果。tokenInfo 是游戏中心登录或绑定请求的凭证参数（例如 passportToken、code）；
 * userInfo 是授权方给出的用户信息（例如 OPPO 的 accountId）。两者都不为 null。
 */
public class ThirdPartyAuthResult {

    private Map<String, String> tokenInfo = new HashMap<>();
    private Map<String, Object> userInfo = new HashMap<>();

    public Map<String, String> getTokenInfo() {
        return tokenInfo;
    }

    public void setTokenInfo(Map<String, String> tokenInfo) {
        this.tokenInfo = tokenInfo == null ? new HashMap<>() : tokenInfo;
    }

    public Map<String, Object> getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(Map<String, Object> userInfo) {
        this.userInfo = userInfo == null ? new HashMap<>() : userInfo;
    }

    @Override
    public String toString() {
        return "ThirdPartyAuthResult{tokenInfo=" + tokenInfo.keySet() + ", userInfo=" + userInfo.keySet() + '}';
    }
}
