/*
 * Reaches a system identifier class by reflection and calls its getters by name. The static
 * initializer loads and instantiates com.android.id.impl.IdProviderImpl once per class load. Every
 * public getter funnels through callMethod, which turns an absent provider or a failed call into
 * null.
 */
package com.teltatra.sdk.allin.uniqueid.oaid.providers.xiomi;

import android.content.Context;
import android.text.TextUtils;

import com.teltatra.sdk.allin.uniqueid.utils.ULog;

public class MiImpl {
    private static Class<?> sIdProviderClass;
    private static Object sIdProvider;

    static {
        try {
            sIdProviderClass = Class.forName("com.android.id.impl.IdProviderImpl");
            // If instantiation fails after the class loads, sIdProviderClass is set but
            // sIdProvider stays null.
            sIdProvider = sIdProviderClass.newInstance();
        } catch (Throwable throwable) {
            ULog.handleException(throwable);
        }
    }

    public static String getOAID(Context context) {
        return callMethod(context, "getOAID");
    }

    private static String callMethod(Context context, String methodName) {
        if ((sIdProvider == null) || (TextUtils.isEmpty(methodName))) {
            return null;
        }
        try {
            // The target must take a single Context parameter. A missing method, or a non-String
            // result failing the cast, throws and is logged here.
            Object result = sIdProviderClass.getMethod(methodName, Context.class).invoke(sIdProvider, context);
            if (result != null) {
                return (String) result;
            }
        } catch (Throwable throwable) {
            ULog.handleException(throwable);
        }
        return null;
    }

    public static boolean isSupported() {
        // Both fields are checked because the class can load while instantiation fails.
        return (sIdProviderClass != null) && (sIdProvider != null);
    }

    public static String getVAID(Context context) {
        return callMethod(context, "getVAID");
    }

    public static String getAAID(Context context) {
        return callMethod(context, "getAAID");
    }

    public static String getUDID(Context context) {
        return callMethod(context, "getDefaultUDID");
    }
}
