package com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.model;

import android.text.TextUtils;

/**
 * 运营商一键登录 SDK 参数，来自服务端配置
 */
public class OperatorParam {
    private final String appId;
    private final String appKey;
    private final String passportAppId;

    public OperatorParam(String appId, String appKey, String passportAppId) {
        this.appId = appId;
        this.appKey = appKey;
        this.passportAppId = passportAppId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getPassportAPPID() {
        return passportAppId;
    }

    /**
     * appId 或 appKey 为空时参数无效
     */
    public boolean isInvalid() {
        return TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey);
    }
}
