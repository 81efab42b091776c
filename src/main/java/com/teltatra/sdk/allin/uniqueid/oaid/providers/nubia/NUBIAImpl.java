/*
 * Queries a system content provider for device identifiers through ContentResolver call methods
 * and reads each answer from the returned Bundle. A lazily created singleton holds the Context.
 * getOAID, getAAID and getVAID all go through getIdImpl, differing only in the method name sent
 * and whether a package name is passed, while isSupported makes its own isSupport call. Each call
 * acquires and releases its own provider client, and any Throwable is logged and turned into false
 * or an empty string.
 */
package com.teltatra.sdk.allin.uniqueid.oaid.providers.nubia;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.teltatra.sdk.allin.uniqueid.utils.ULog;

public class NUBIAImpl {
    private final Context mContext;
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile NUBIAImpl sInstance;

    private static final Uri sUrl =
            Uri.parse("content://cn.nubia.identity/identity");

    private NUBIAImpl(Context context) {
        mContext = context;
    }

    /**
     * The first caller's Context is kept; Contexts passed on later calls are ignored.
     */
    public static NUBIAImpl getInstance(Context context) {
        if (sInstance == null) {
            synchronized (NUBIAImpl.class) {
                if (sInstance == null) {
                    sInstance = new NUBIAImpl(context);
                }
            }
        }

        return sInstance;
    }

    public String getAAID(String packageName) {
        return getIdImpl(packageName, "getAAID");
    }

    public String getVAID(String packageName) {
        return getIdImpl(packageName, "getVAID");
    }

    public boolean isSupported() {
        try {
            Bundle bundle;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // An unstable client keeps a crash in the provider process from taking this
                // process down; the finally block closes it from API 24 and calls release before
                // that, since close is not available earlier.
                ContentProviderClient contentProviderClient = mContext.getContentResolver().
                        acquireUnstableContentProviderClient(sUrl);
                try {
                    bundle = contentProviderClient.call("isSupport", null, null);
                } finally {
                    if (contentProviderClient != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            contentProviderClient.close();
                        } else {
                            contentProviderClient.release();
                        }
                    }
                }
            }else {
                bundle = mContext.getContentResolver().call(sUrl, "isSupport", null, null);
            }

            // Only code 0 counts: a bundle with code 0 and no issupport key yields true, while
            // code 1 falls through to false; a null bundle throws, and the catch also ends in
            // false.
            int code = bundle.getInt("code", -1);
            if (0 == code) {
                return bundle.getBoolean("issupport", true);
            }
        } catch (Throwable t) {
            ULog.handleException(t);
        }

        return false;
    }

    public String getOAID() {
        return getIdImpl(null, "getOAID");
    }

    private String getIdImpl(String packageName, String method) {
        try {
            Bundle bundle;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                ContentProviderClient contentProviderClient = mContext.getContentResolver().
                        acquireUnstableContentProviderClient(sUrl);
                try {
                    bundle = contentProviderClient.call(method, packageName, null);
                } finally {
                    if (contentProviderClient != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            contentProviderClient.close();
                        } else {
                            contentProviderClient.release();
                        }
                    }
                }
            }else {
                bundle = mContext.getContentResolver().call(sUrl, method, packageName, null);
            }

            if (null != bundle) {
                int code = bundle.getInt("code", -1);
                if (0 == code) {
                    return bundle.getString("id");
                }
            }
        }catch (Throwable t) {
            ULog.handleException(t);
        }

        return "";
    }
}
