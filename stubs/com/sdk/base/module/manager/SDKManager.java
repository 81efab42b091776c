package com.sdk.base.module.manager;

import android.content.Context;

/**
 * Stand-in of China Unicom's login SDK set-up (com.sdk.base.module.manager.SDKManager): not the
 * real SDK. It keeps the app id and key the managers check.
 */
public class SDKManager {

    static String sAppId = "";
    static String sAppKey = "";

    public static void init(Context context, String appId, String appKey) {
        sAppId = appId == null ? "" : appId;
        sAppKey = appKey == null ? "" : appKey;
    }

    public static void setUseCache(boolean useCache) {
    }

    public static boolean isReady() {
        return !sAppId.isEmpty() && !sAppKey.isEmpty();
    }
}
