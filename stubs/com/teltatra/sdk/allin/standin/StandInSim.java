package com.teltatra.sdk.allin.standin;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Shared by the operator login stand-ins (China Mobile, Unicom, Telecom SDKs): what the device's
 * SIM reports. It is not part of any operator SDK. The token a stand-in hands out is
 * "op-token-" + the number, so the stand-in server can tell which number it stands for.
 */
public final class StandInSim {

    private StandInSim() {
    }

    /**
     * The SIM's own number, "" when the device reports none.
     */
    public static String number(Context context) {
        if (context == null) {
            return "";
        }
        Object service = context.getSystemService(Context.TELEPHONY_SERVICE);
        if (!(service instanceof TelephonyManager)) {
            return "";
        }
        try {
            String number = ((TelephonyManager) service).getLine1Number();
            if (number == null) {
                return "";
            }
            return number.startsWith("+86") ? number.substring(3) : number;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * 138****0000 for 13800000000; "" for "".
     */
    public static String masked(String number) {
        if (TextUtils.isEmpty(number) || number.length() < 7) {
            return "";
        }
        return number.substring(0, 3) + "****" + number.substring(number.length() - 4);
    }

    public static String token(String number) {
        return "op-token-" + number;
    }
}
