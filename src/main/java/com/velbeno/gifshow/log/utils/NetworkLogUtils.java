/*
 * Turns the device's current connectivity into an integer network code for logging. The checks run
 * in a fixed order: 1 when not connected, 0 when there is no active network info, 2 on Wi-Fi, and
 * otherwise a code for the mobile generation.
 */
package com.velbeno.gifshow.log.utils;

import android.content.Context;

import com.velbeno.utility.NetworkUtils;
import com.velbeno.utility.SystemUtil;

public class NetworkLogUtils {

    public static int getType(Context context) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            return 1;
        }
        if (SystemUtil.getActiveNetworkInfo(context) == null) {
            return 0;
        }
        if (NetworkUtils.isWifiConnected(context)) {
            return 2;
        }
        return getMobileNetworkType(NetworkUtils.getActiveNetworkGeneration(context));
    }

    /**
     * The input must be non-null, because a switch on a null String throws NullPointerException.
     * Any label not listed, such as "6g" or "", falls through to 6. The match is case-sensitive,
     * so "4G" also gives 6 and not 3.
     */
    public static int getMobileNetworkType(String net) {
        switch (net) {
            case "2g":
                return 5;
            case "3g":
                return 4;
            case "4g":
                return 3;
            case "5g":
                return 7;
            case "5g(nsa)":
                return 8;
            case "5g(sa)":
                return 9;
            default:
                return 6;
        }
    }
}
