/*
 * Describes the tourist login endpoint for KwaiHttp: a POST to /anonymous on a host chosen per
 * call, with the app ID sent as the app_id parameter.
 */
package com.teltatra.sdk.allin.channel.ks.account.oauth.tourist.request;

import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.HostParam;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.POST;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.Param;

import org.json.JSONObject;

public interface TouristLoginRequest {
    @POST(path = "/anonymous")
    KwaiHttp.KwaiHttpDescriber<JSONObject> touristLogin(
            @HostParam String host,
            @Param("app_id") String appId);

}
