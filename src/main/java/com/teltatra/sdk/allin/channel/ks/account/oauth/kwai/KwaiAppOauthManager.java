/*
 * Chooses which of two Kwai packages handles authorization and checks that it supports the
 * authorization API. isKwaiAppSupportAPI checks the standard package first and falls back to the
 * other one. It records the chosen scheme in a static field that getOauthScheme returns, so
 * getOauthScheme gives null until isKwaiAppSupportAPI has run.
 */
package com.teltatra.sdk.allin.channel.ks.account.oauth.kwai;

import android.content.Context;

import com.teltatra.sdk.allin.base.allinbase.utils.ApkUtil;

public class KwaiAppOauthManager {
    private static final String APP_SCHEME_NEBULA = "ksnebula://authorization";
    private static final String APP_SCHEME_KWAI = "kwai://authorization";

    private static final String PACKAGE_NAME_NEBULA = "com.kuaishou.nebula";
    private static final String PACKAGE_NAME_KWAI = "com.smile.gifmaker";

    private static final int KWAI_OAUTH_MIN_LEVEL = 2;//最小支持level

    /**
     * Shared by every caller in the process; isKwaiAppSupportAPI overwrites it on each call.
     */
    private static String mOauthScheme;

    /**
     * 检查快手是否支持授权 API 的版本
     */
    public static boolean isKwaiAppSupportAPI(Context context) {
        int kwaiAppSupportAPILevel = getKwaiAppSupportAPILevel(context, PACKAGE_NAME_KWAI);
        // Example: a level of 3 stores the kwai scheme and returns true. A level of 1 stores the
        // nebula scheme before that package is checked, so the nebula scheme stays stored even
        // when that check returns false.
        if (kwaiAppSupportAPILevel >= KWAI_OAUTH_MIN_LEVEL) {
            // 普通版
            mOauthScheme = APP_SCHEME_KWAI;

            return true;
        } else {
            // 极速版
            mOauthScheme = APP_SCHEME_NEBULA;
            int nebulaAppSupportAPILevel = getKwaiAppSupportAPILevel(context, PACKAGE_NAME_NEBULA);
            if (nebulaAppSupportAPILevel < KWAI_OAUTH_MIN_LEVEL) {
                return false;
            }
        }

        return true;
    }

    /**
     * 获取快手支持授权 API 的版本
     */
    public static int getKwaiAppSupportAPILevel(Context context, String packageName) {
        return ApkUtil.getKwaiAppSupportAPILevel(context, packageName);
    }

    /**
     * True when either package passes ApkUtil's check; it does not set the scheme.
     */
    public static boolean validateApp(Context context) {
        return ApkUtil.validateApp(context, PACKAGE_NAME_KWAI)
                || ApkUtil.validateApp(context, PACKAGE_NAME_NEBULA);

    }

    public static String getOauthScheme() {
        return mOauthScheme;
    }
}
