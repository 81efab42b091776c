/*
 * Checks, in a fixed order, whether either of two packages reports an authorization API level of
 * at least KWAI_OAUTH_MIN_LEVEL, and remembers which authorization scheme to open.
 * isKwaiAppSupportAPI writes the shared static mOauthScheme that getOauthScheme reads, so it must
 * run first; before any call, getOauthScheme returns null.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.kwai;

import android.content.Context;

import com.teltatra.sdk.allin.base.allinbase.utils.ApkUtil;

public class KwaiAppOauthManager {

    private static final String PACKAGE_NAME_KWAI = "com.smile.gifmaker";

    private static final String PACKAGE_NAME_NEBULA = "com.kuaishou.nebula";

    private static final String APP_SCHEME_KWAI = "kwai://authorization";

    private static final String APP_SCHEME_NEBULA = "ksnebula://authorization";

    /**
     * Inclusive minimum: a package reporting level 2 or higher passes, while one reporting 1
     * counts as unsupported.
     */
    private static final int KWAI_OAUTH_MIN_LEVEL = 2;

    private static String mOauthScheme;

    /**
     * 快手或快手极速版app是否支持api级的授权
     * @return 支持则为true，否则为false
     */
    public static boolean isKwaiAppSupportAPI(Context context) {
        int level = getKwaiAppSupportAPILevel(context, PACKAGE_NAME_KWAI);
        if (level >= KWAI_OAUTH_MIN_LEVEL) {
            mOauthScheme = APP_SCHEME_KWAI;
            return true;
        } else {
            // The second scheme is set before the second package is checked, so a false result
            // still leaves APP_SCHEME_NEBULA stored. Example: the first package at level 1 and the
            // second at level 0 gives false with the second scheme set.
            mOauthScheme = APP_SCHEME_NEBULA;
        }
        level = getKwaiAppSupportAPILevel(context, PACKAGE_NAME_NEBULA);
        if (level >= KWAI_OAUTH_MIN_LEVEL) {
            return true;
        }
        return false;
    }

    /**
     * 获取Kwai App支持的api等级
     *
     * @param packageName 包名
     * @return app支持的api等级
     */
    public static int getKwaiAppSupportAPILevel(Context context, String packageName) {
        return ApkUtil.getKwaiAppSupportAPILevel(context, packageName);
    }

    /**
     * 校验应用是否支持授权
     *
     * @return 支持为true，否则为false
     */
    public static boolean validateApp(Context context) {
        return ApkUtil.validateApp(context, PACKAGE_NAME_KWAI) || ApkUtil.validateApp(context, PACKAGE_NAME_NEBULA);
    }

    public static String getOauthScheme() {
        return mOauthScheme;
    }

}
