/*
 * Thin wrappers that send channel analytics events through Reporter, tagged with the channel
 * version and a module name. One module is for general events and one for the login flow. Every
 * path ends in withCommon, which adds the app id before sending.
 */
package com.teltatra.sdk.allin.channel.ks.utils;

import com.teltatra.sdk.allin.base.allinbase.report.Reporter;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;

import java.util.HashMap;
import java.util.Map;

/**
 * KS 渠道埋点上报，经由 base Reporter。
 * A null map is replaced with a new one; a given map is modified in place (it gains appId).
 */
public class KSReport {

    private static final String MODULE = "ks_channel";
    private static final String MODULE_LOGIN = "ks_login";

    /**
     * 普通事件
     */
    public static void report(String event, Map<String, Object> params) {
        Reporter.report(MODULE, KSApiProxy.getChannelVersion(), event, withCommon(params));
    }

    /**
     * 登录流程事件
     */
    public static void loginReport(String event, Map<String, Object> params) {
        Reporter.report(MODULE_LOGIN, KSApiProxy.getChannelVersion(), event, withCommon(params));
    }

    /**
     * 绑定或解绑结果
     */
    public static void reportBindOrUnbindResult(boolean isBind, int code, String loginTypeValue) {
        Map<String, Object> params = new HashMap<>();
        params.put("result", code);
        params.put("loginType", loginTypeValue);
        // The event name depends on isBind. Both events carry the raw result code and the login
        // type value.
        report(isBind ? "allin_sdk_account_bind_result" : "allin_sdk_account_unbind_result", params);
    }

    /**
     * 游客支付提示点击，1 左按钮，2 右按钮
     */
    public static void reportGuestPayTips(int button) {
        Map<String, Object> params = new HashMap<>();
        // The button number is sent as an Integer, not as a string.
        params.put("button", button);
        report("allin_sdk_pay_guest_notice_click", params);
    }

    /**
     * 登录时本地是否有自动登录凭证
     */
    public static void reportLocalToken(boolean hasLocalToken, LoginType loginType) {
        Map<String, Object> params = new HashMap<>();
        params.put("hasLocalToken", hasLocalToken ? "1" : "0");
        // A null type is reported as UNKNOWN. Example: reportLocalToken(true, null) sends
        // hasLocalToken "1" and UNKNOWN's value as loginType.
        params.put("loginType", (loginType == null ? LoginType.UNKNOWN : loginType).value());
        loginReport("allin_sdk_login_local_token", params);
    }

    private static Map<String, Object> withCommon(Map<String, Object> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        // This overwrites any appId the caller had already put in the map.
        params.put("appId", KSApiProxy.getAppID());
        return params;
    }
}
