/*
 * Annotated KwaiHttp request asking the gateway host for the zone of the given app and version.
 * The data block has the same zoneId and zoneName fields as the CDN zone copy, and success is code
 * 0.
 */
package com.teltatra.sdk.allin.plugin.gateway.request;

import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.GET;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.HostParam;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.Param;

import org.json.JSONObject;

public interface GMRequest {

    /**
     * 获取当前版本所在大区。Answers {code (0 = ok), msg, data{zoneId, zoneName}}.
     */
    @GET(path = "/gateway/zone/current")
    KwaiHttp.KwaiHttpDescriber<JSONObject> requestGmInfo(@HostParam String host, @Param("app_id") String appId, @Param("app_version") String appVersion);
}
