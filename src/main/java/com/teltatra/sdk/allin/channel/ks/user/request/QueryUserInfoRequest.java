/*
 * Declares the user-info GET request for the annotation-driven HTTP layer: the host comes from the
 * HostParam argument, the path is /user_info, and app_id, game_id and game_token go as named
 * parameters. The call returns a describer whose result is a JSONObject.
 */
package com.teltatra.sdk.allin.channel.ks.user.request;

import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.GET;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.HostParam;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.Param;

import org.json.JSONObject;

public interface QueryUserInfoRequest {

    @GET(path = "/user_info")
    KwaiHttp.KwaiHttpDescriber<JSONObject> requestUserInfo(@HostParam String host,
                                                           @Param("app_id") String appId,
                                                           @Param("game_id") String gameId,
                                                           @Param("game_token") String gameToken);

}
