/*
 * Annotated KwaiHttp request for the CDN copy of the server list. Its data block has the same
 * fields as ServerListRequest's paged answer, but the call takes no app, page or filter
 * parameters.
 */
package com.teltatra.sdk.allin.plugin.gateway.request;

import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.GET;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.HostParam;

import org.json.JSONObject;

public interface CdnServerListRequest {

    /**
     * Reads the CDN copy of the whole server list (no paging): the full file URL is the host.
     * Answers {data{count, pages, recommend{}, datas[]}}.
     */
    @GET(path = "")
    KwaiHttp.KwaiHttpDescriber<JSONObject> getServerListInfo(@HostParam String url);
}
