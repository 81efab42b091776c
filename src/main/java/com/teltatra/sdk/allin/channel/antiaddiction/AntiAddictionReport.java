/*
 * Sends anti-addiction events through Reporter under a fixed module name and the channel version,
 * adding the app ID to each event's parameters.
 */
package com.teltatra.sdk.allin.channel.antiaddiction;

import com.teltatra.sdk.allin.base.allinbase.report.Reporter;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * 防沉迷与实名认证埋点
 */
public class AntiAddictionReport {

    private static final String MODULE = "antiaddiction";

    /**
     * params may be null and may hold String or Object values; it is copied, not changed.
     */
    public static void loginReport(String event, Map<String, ?> params) {
        Map<String, Object> map = new HashMap<>();
        if (params != null) {
            map.putAll(params);
        }
        // Set after copying, so any appId key in params is always overwritten.
        map.put("appId", AntiAddictionApiProxy.getAppId());
        Reporter.report(MODULE, KSApiProxy.getChannelVersion(), event, map);
    }
}
