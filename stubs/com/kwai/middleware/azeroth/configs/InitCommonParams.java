package com.kwai.middleware.azeroth.configs;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in of the maker's middleware common parameters (not the real library): the app, device
 * and account values the pay SDK would read.
 */
public interface InitCommonParams {
    Application getContext();

    String getProductName();

    String getDeviceId();

    String getOaid();

    String getGlobalId();

    String getChannel();

    Intent createIntentWithAnyUri(Context context, Uri uri, boolean first, boolean second);

    boolean isLowPhone();

    boolean isLogined();

    String getUserId();

    String getPassportServiceID();

    String getPassportServiceToken();

    String getPassportServiceSecurity();

    String getPassportPassToken();

    boolean isAgreePrivacy();
}
