package com.teltatra.sdk.allin.standin.oaid;

import android.os.Bundle;

/**
 * Stand-in of Nubia's identity provider (content://cn.nubia.identity/identity). Not the real thing:
 * call("isSupport") answers code 0 and issupport, call("getOAID") answers code 0 and the id it was
 * given; other methods answer code -1.
 */
public class NubiaIdentityProviderStandIn extends IdProviderStandIn {

    public static final String AUTHORITY = "cn.nubia.identity";

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle bundle = new Bundle();
        if ("isSupport".equals(method)) {
            bundle.putInt("code", 0);
            bundle.putBoolean("issupport", oaid != null);
        } else if ("getOAID".equals(method) && oaid != null) {
            bundle.putInt("code", 0);
            bundle.putString("id", oaid);
        } else {
            bundle.putInt("code", -1);
        }
        return bundle;
    }
}
