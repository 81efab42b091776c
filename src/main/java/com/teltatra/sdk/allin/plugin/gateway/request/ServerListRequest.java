/*
 * Annotated KwaiHttp request for one page of server groups in the current zone, sent to the
 * gateway host with app id and version. Reading every group takes pages calls, one per page. For
 * example, count 45 with page_size 20 gives pages 3, and the last page holds 5 groups. Passing ""
 * and 0 for the five filters leaves the list unfiltered, so each page holds plain pageSize slices
 * of all groups.
 */
package com.teltatra.sdk.allin.plugin.gateway.request;

import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.GET;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.HostParam;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.Param;

import org.json.JSONObject;

public interface ServerListRequest {

    /**
     * 分页获取当前大区的服务器分组。Answers {code, msg, data{count, pages, recommend{}, datas[]}};
     * count is the number of groups, pages the number of pages of pageSize groups. The last five
     * are filters the SDK sends empty ("" and 0), that is, unfiltered.
     */
    @GET(path = "/gateway/server/list")
    KwaiHttp.KwaiHttpDescriber<JSONObject> requestServerListInfo(@HostParam String host, @Param("app_id") String appId,
                                                                 @Param("app_version") String appVersion,
                                                                 @Param("page") int page, @Param("page_size") int pageSize,
                                                                 @Param("server_name") String serverName,
                                                                 @Param("server_ids") String serverIds,
                                                                 @Param("tag") String tag,
                                                                 @Param("status") int status,
                                                                 @Param("recommend_only") int recommendOnly);
}
