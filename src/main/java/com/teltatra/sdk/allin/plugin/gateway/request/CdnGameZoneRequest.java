/*
 * Annotated KwaiHttp request for the CDN copy of the current zone. The GET and host-parameter
 * annotations define the call, and it returns a KwaiHttpDescriber typed to JSONObject.
 */
package com.teltatra.sdk.allin.plugin.gateway.request;

import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.GET;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.HostParam;

import org.json.JSONObject;

public interface CdnGameZoneRequest {

    /**
     * Reads the CDN copy of the zone: the full file URL is the host, the path is empty.
     * Answers {data{zoneId, zoneName}}.
     */
    @GET(path = "")
    KwaiHttp.KwaiHttpDescriber<JSONObject> getGameZoneInfo(@HostParam String url);
}
