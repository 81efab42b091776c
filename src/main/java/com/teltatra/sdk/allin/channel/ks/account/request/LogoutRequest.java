/*
 * Declares the server-side logout call for KwaiHttp: a POST to /logout on the given host carrying
 * app_id, game_id and game_token, answered as a JSON object.
 */
package com.teltatra.sdk.allin.channel.ks.account.request;

import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.HostParam;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.POST;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.Param;

import org.json.JSONObject;

/**
 * game_id and game_token here are the values that LoginRequest.loginGameCenter answers with.
 */
public interface LogoutRequest {

    /**
     * 服务端退出登录，使 game_token 与刷新凭证失效
     */
    @POST(path = "/logout")
    KwaiHttp.KwaiHttpDescriber<JSONObject> logout(@HostParam String host,
                                                  @Param("app_id") String appId,
                                                  @Param("game_id") String gameId,
                                                  @Param("game_token") String gameToken);
}
