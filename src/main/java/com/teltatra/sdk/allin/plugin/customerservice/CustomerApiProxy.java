/*
 * Static holder shared by the customer-service plugin. setContext and setInitConfig store the
 * host's Application and config. The getters read through to that config object on every call, so
 * later setter calls on the same object are seen without calling setInitConfig again. openFeedback
 * forwards to the KWCustomerService singleton.
 */
package com.teltatra.sdk.allin.plugin.customerservice;

import android.app.Application;
import android.content.Context;

import com.teltatra.sdk.allin.plugin.kscustomerservice.KWCustomerService;

import org.json.JSONObject;

/**
 * 客服插件取值入口：宿主的Context和初始化配置。Every getter returns "" before init.
 */
public class CustomerApiProxy {

    /**
     * Null until setContext runs; getContext returns it as is, with no fallback.
     */
    private static Context sContext;
    private static CustomerInitConfig sInitConfig;

    public static void setContext(Application application) {
        sContext = application;
    }

    public static Context getContext() {
        return sContext;
    }

    public static void setInitConfig(CustomerInitConfig config) {
        sInitConfig = config;
    }

    public static String getHost() {
        return sInitConfig == null ? "" : sInitConfig.getHost();
    }

    public static String getAppId() {
        return sInitConfig == null ? "" : sInitConfig.getAppId();
    }

    public static String getGameId() {
        return sInitConfig == null ? "" : sInitConfig.getGameId();
    }

    public static String getGameToken() {
        return sInitConfig == null ? "" : sInitConfig.getGameToken();
    }

    public static String getUserId() {
        return sInitConfig == null ? "" : sInitConfig.getUserId();
    }

    /**
     * 打开反馈页（客服页内的 customFeedback 调用）。
     */
    public static void openFeedback() {
        KWCustomerService.getInstance().showCustomerFeedbackPage(new JSONObject());
    }
}
