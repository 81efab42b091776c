/*
 * Answers the network layer's global config queries for gateway pay requests. Only three values
 * carry data: the application context captured at construction, plus the app id and device id,
 * which are read from KwaiPayManager's config on each call. Every other string getter returns the
 * empty string and the privacy location model is null, so no user, locale, location or version
 * details reach callers from here.
 */
package com.teltatra.sdk.allin.plugin.pay.gateway.config;

import android.content.Context;

import com.teltatra.sdk.allin.plugin.pay.KwaiPayManager;
import com.velbeno.gateway.pay.api.NetWorkGlobalConfig;
import com.velbeno.retrofit.model.LocationConfigModel;

public class PayNetWorkGlobalConfigImpl implements NetWorkGlobalConfig {

    private final Context mContext;

    public PayNetWorkGlobalConfigImpl(Context context) {
        // Storing the application context instead of the one passed in keeps an Activity from
        // being held for this object's lifetime.
        this.mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return this.mContext;
    }

    public String getApp() {
        // Read on every call rather than cached, so a config replaced later is picked up.
        return KwaiPayManager.getInstance().getKwaiPayConfig().getAppId();
    }

    public String getAppGlobalId() {
        return "";
    }


    public String getAppVersion() {
        return "";
    }

    public String getChannel() {
        return "";
    }

    public String getClientKey() {
        return "";
    }

    public String getDeviceID() {
        return KwaiPayManager.getInstance().getKwaiPayConfig().getDeviceId();
    }

    public String getAcceptLanguage() {
        return "";
    }

    public String getCountryIso() {
        return "";
    }

    public String getLatitude() {
        return "";
    }

    public String getLocationTime() {
        return "";
    }

    public String getLongitude() {
        return "";
    }

    public String getManufacturer() {
        return "";
    }

    public String getOriginChannel() {
        return "";
    }

    public String getPatchVersion() {
        return "";
    }

    public LocationConfigModel getPrivacyLocationModel() {
        return null;
    }

    public String getRelease() {
        return "";
    }

    public String getUserAgent() {
        return "";
    }

    public String getUserApiServiceToken() {
        return "";
    }

    public String getUserH5ServiceToken() {
        return "";
    }

    public String getUserID() {
        return "";
    }

    public String getUserToken() {
        return "";
    }

    public String getUserTokenClientSalt() {
        return "";
    }

    public String getVersion() {
        return "";
    }


}
