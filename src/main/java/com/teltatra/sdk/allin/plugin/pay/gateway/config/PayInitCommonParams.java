/*
 * Answers the middleware's common init queries by overriding DefaultInitCommonParams. Identity and
 * session values are read at call time, not cached: product name, user id and the passport service
 * values come from GateWayPayManager's pay-data JSON, while device id, OAID, global id and channel
 * come from KwaiPayManager's config. Each answer therefore follows whatever those singletons hold
 * when it is asked. The remaining answers are fixed: no intent for any URI, not a low-end phone,
 * always logged in, an empty pass token and privacy not agreed.
 */
package com.teltatra.sdk.allin.plugin.pay.gateway.config;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.kwai.middleware.azeroth.configs.DefaultInitCommonParams;
import com.teltatra.sdk.allin.plugin.pay.KwaiPayManager;
import com.teltatra.sdk.allin.plugin.pay.gateway.GateWayPayManager;

public class PayInitCommonParams extends DefaultInitCommonParams {

    /**
     * Kept as passed; only its application context is ever used.
     */
    private Context mContext;

    public PayInitCommonParams(Context context) {
        this.mContext = context;
    }

    @Override
    public Application getContext() {
        // The cast relies on the application context being the process's Application object.
        return (Application) mContext.getApplicationContext();
    }

    @Override
    public String getProductName() {
        // optString with an empty fallback returns "" when the key is absent, so the JSON-backed
        // getters give "" rather than null for missing keys.
        return GateWayPayManager.getInstance().getPayDataJSON().optString("kpn", "");
    }

    @Override
    public String getDeviceId() {
        return KwaiPayManager.getInstance().getKwaiPayConfig().getDeviceId();
    }

    @Override
    public String getOaid() {
        return KwaiPayManager.getInstance().getKwaiPayConfig().getOaid();
    }

    @Override
    public String getGlobalId() {
        return KwaiPayManager.getInstance().getKwaiPayConfig().getGlobalId();
    }

    @Override
    public String getChannel() {
        return KwaiPayManager.getInstance().getKwaiPayConfig().getChannel();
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
        return true;
    }

    @Override
    public String getUserId() {
        return GateWayPayManager.getInstance().getPayDataJSON().optString("userId", "");
    }

    @Override
    public String getPassportServiceID() {
        return GateWayPayManager.getInstance().getPayDataJSON().optString("sid", "");
    }

    @Override
    public String getPassportServiceToken() {
        return GateWayPayManager.getInstance().getPayDataJSON().optString("tokenValue", "");
    }

    @Override
    public String getPassportServiceSecurity() {
        return GateWayPayManager.getInstance().getPayDataJSON().optString("ssecurity", "");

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
