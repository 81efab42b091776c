/*
 * Contract of the customer-service plugin. The host calls init, with either a JSON config string
 * or a CustomerInitConfig plus an IServiceListener. It can then update or reset user info, open
 * the service, feedback or VIP pages, and pass any other call through event.
 */
package com.teltatra.sdk.allin.plugin.customerservice;

import android.app.Application;

import org.json.JSONObject;

/**
 * 客服插件接口。
 */
public interface ICustomerService {

    void init(Application application, String config, IServiceListener listener);

    void init(Application application, CustomerInitConfig config, IServiceListener listener);

    void resetUserInfo();

    void updateUserInfo(String gameId, String serverId, String roleName);

    /**
     * @return true when the host's config names a customer service page
     */
    boolean isSupportCustomServicePage();

    /**
     * @param cookies {cookies:{name: value}} for the page, may be null
     * @return true when the page is being opened
     */
    boolean showCustomServicePage(JSONObject cookies);

    boolean showCustomerFeedbackPage(JSONObject cookies);

    Object event(String code, Object... args);

    void showVipCustomServiceApi(String url);
}
