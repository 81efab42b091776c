package com.teltatra.sdk.allin.channel.ks.account.auth.tourist.request;

import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.HostParam;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.POST;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.Param;

import org.json.JSONObject;

public interface TouristLoginRequest {

    /**
     * Posts to "/anonymous" on the host passed with each call, with app_id and result ("1" when a
     * new visitor may get an account).
     */
    @POST(path = "/anonymous")
    KwaiHttp.KwaiHttpDescriber<JSONObject> touristLogin(@HostParam String host,
                                                        @Param("app_id") String appId,
                                                        @Param("result") String result);
}
