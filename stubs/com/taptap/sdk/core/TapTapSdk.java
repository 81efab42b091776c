package com.taptap.sdk.core;

import android.content.Context;
import android.text.TextUtils;

/**
 * Stand-in of TapTap SDK v4's entry point (com.taptap.sdk.core.TapTapSdk): not the real SDK,
 * which registers the game with TapTap's servers. init refuses options without a client id or
 * token (as the real one does) and otherwise keeps them for the login and review stand-ins.
 */
public class TapTapSdk {

    private static volatile TapTapSdkOptions sOptions;

    public static void init(Context context, TapTapSdkOptions options) {
        if (context == null || options == null
                || TextUtils.isEmpty(options.getClientId()) || TextUtils.isEmpty(options.getClientToken())) {
            throw new IllegalArgumentException("TapTapSdk init: context, client id and client token are required");
        }
        sOptions = options;
    }

    /**
     * The options of the last successful init, or null before it.
     */
    public static TapTapSdkOptions getOptions() {
        return sOptions;
    }
}
