/*
 * Implements InitCommonParams with fixed answers: every string getter returns an empty string,
 * getContext and createIntentWithAnyUri return null, and every boolean is false.
 */
package com.kwai.middleware.azeroth.configs;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in of the maker's middleware default parameters (not the real library): empty values,
 * no user, for the SDK side to override.
 */
public class DefaultInitCommonParams implements InitCommonParams {

    @Override
    public Application getContext() {
        return null;
    }

    @Override
    public String getProductName() {
        return "";
    }

    @Override
    public String getDeviceId() {
        return "";
    }

    @Override
    public String getOaid() {
        return "";
    }

    @Override
    public String getGlobalId() {
        return "";
    }

    @Override
    public String getChannel() {
        return "";
    }

    @Override
    public Intent createIntentWithAnyUri(Context context, Uri uri, boolean first, boolean second) {
        return null;
    }

    @Override
    public boolean isLowPhone() {
        return false;
    }

    @Override
    public boolean isLogined() {
        return false;
    }

    @Override
    public String getUserId() {
        return "";
    }

    @Override
    public String getPassportServiceID() {
        return "";
    }

    @Override
    public String getPassportServiceToken() {
        return "";
    }

    @Override
    public String getPassportServiceSecurity() {
        return "";
    }

    @Override
    public String getPassportPassToken() {
        return "";
    }

    @Override
    public boolean isAgreePrivacy() {
        return false;
    }
}
