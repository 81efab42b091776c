/*
 * Declares two POST calls to the game-centre account service for KwaiHttp, each taking the host as
 * its own argument and answering a JSON object: one exchanges third-party authorization data for a
 * session, the other trades a refresh token for a new session.
 */
package com.teltatra.sdk.allin.channel.ks.account.request;

import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.HostParam;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.POST;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.Param;

import java.util.Map;

import org.json.JSONObject;

/**
 * refreshToken has no paramToJson flag, unlike loginGameCenter, so its three fields are sent the
 * framework's default way rather than as a JSON body; keep that difference if the endpoints
 * change.
 */
public interface LoginRequest {

    /**
     * 游戏中心登录：platform 与 app_id 在路径上，授权凭证（tokenInfo）为 JSON 请求体。
     * 应答 result、error_msg、game_id、game_token、uid、refresh_token、user_name。
     */
    @POST(path = "/login?platform=%1$s&app_id=%2$s", paramToJson = true)
    KwaiHttp.KwaiHttpDescriber<JSONObject> loginGameCenter(@HostParam String host,
                                                           @Param(value = "platform", inPath = true) String platform,
                                                           @Param(value = "app_id", inPath = true) String appId,
                                                           @Param("") Map<String, String> token);

    /**
     * 用刷新凭证换新的登录态（自动登录、历史账号登录）。应答同上，不含 game_id。
     */
    @POST(path = "/refresh_token")
    KwaiHttp.KwaiHttpDescriber<JSONObject> refreshToken(@HostParam String host,
                                                        @Param("app_id") String appId,
                                                        @Param("game_id") String gameId,
                                                        @Param("refresh_token") String refreshToken);
}
