/*
 * Describes the two logoff HTTP calls for KwaiHttp's annotation-driven client: a GET for the
 * account's logoff status and a POST that revokes a pending logoff. Each call takes the host as a
 * separate argument and sends app_id, game_id and game_token as named parameters.
 * KwaiHttp.ins().create builds the caller, and subscribe delivers the JSONObject answer.
 */
package com.teltatra.sdk.allin.channel.ks.logoff.request;

import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.GET;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.HostParam;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.POST;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.Param;

import org.json.JSONObject;

public interface LogoffRequest {

    /**
     * 账号注销状态：result、error_msg，logoff_status 为 1 表示账号在注销冷静期内
     */
    @GET(path = "/logoff/status")
    KwaiHttp.KwaiHttpDescriber<JSONObject> logoffStatus(@HostParam String host,
                                                        @Param("app_id") String appId,
                                                        @Param("game_id") String gameId,
                                                        @Param("game_token") String gameToken);

    /**
     * 撤销注销：result、error_msg
     */
    @POST(path = "/logoff/cancel")
    KwaiHttp.KwaiHttpDescriber<JSONObject> cancelLogoff(@HostParam String host,
                                                        @Param("app_id") String appId,
                                                        @Param("game_id") String gameId,
                                                        @Param("game_token") String gameToken);
}
