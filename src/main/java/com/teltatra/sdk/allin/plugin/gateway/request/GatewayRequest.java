package com.teltatra.sdk.allin.plugin.gateway.request;

import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.GET;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.HostParam;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.Param;

import org.json.JSONObject;

/**
 * 全量列表接口; each answers {code (0 = ok), msg, data[]}.
 */
public interface GatewayRequest {

    /**
     * 所有大区: data = [{zoneId, zoneName}]
     */
    @GET(path = "/gateway/zone/all")
    KwaiHttp.KwaiHttpDescriber<JSONObject> getAllZoneList(@HostParam String host, @Param("app_id") String appId);

    /**
     * 大区下所有服务器: data = [{serverId, serverName, groupId, zoneId, status}]
     */
    @GET(path = "/gateway/server/all")
    KwaiHttp.KwaiHttpDescriber<JSONObject> getAllServerList(@HostParam String host, @Param("app_id") String appId, @Param("zone_id") long zoneId);

    /**
     * 所有大区及其服务器: data = [{zoneId, zoneName, servers[]}]
     */
    @GET(path = "/gateway/zone/entire")
    KwaiHttp.KwaiHttpDescriber<JSONObject> getEntireZoneList(@HostParam String host, @Param("app_id") String appId);
}
