/*
 * Reports whether the device has an active network that is connected or connecting. It uses
 * ConnectivityManager and returns false for a null context, a missing service or any error.
 */
package com.teltatra.sdk.allin.base.allinbase.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;

/**
 * 网络工具
 */
public final class NetworkUtil {

    private static final String TAG = "NetworkUtil";

    private NetworkUtil() {
    }

    /**
     * @return true when an active network is connected (or connecting)
     */
    public static boolean hasNetwork(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // The service lookup is inside the try, so a failure there also ends in false rather
            // than an exception.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A network that is still connecting counts as available, so a request started now may
            // still fail.
            return info != null && info.isConnectedOrConnecting();
        } catch (Exception e) {
            // Without ACCESS_NETWORK_STATE the query throws a SecurityException.
            Flog.e(TAG, "[hasNetwork] " + e.getMessage());
            return false;
        }
    }
}
