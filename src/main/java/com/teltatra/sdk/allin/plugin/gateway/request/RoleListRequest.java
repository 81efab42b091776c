/*
 * Annotated KwaiHttp request sent to the game's own host rather than the gateway. The app id plus
 * the player's game_id and game_token identify whose history to return. Success here is result 1,
 * unlike the gateway answers, which signal success with code 0.
 */
package com.teltatra.sdk.allin.plugin.gateway.request;

import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.GET;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.HostParam;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.Param;

import org.json.JSONObject;

public interface RoleListRequest {

    /**
     * 游戏服务器：玩家的历史服务器及角色。Sent to the game's own host; its answer is passed on as is
     * ({result (1 = ok), error_msg, data[{zoneId, serverId, serverName, roleId, roleName, level}]}).
     */
    @GET(path = "/game/role/history")
    KwaiHttp.KwaiHttpDescriber<JSONObject> requestHistoryServerAndRoleList(@HostParam String gameHost, @Param("app_id") String appId,
                                                                           @Param("game_id") String gameId,
                                                                           @Param("game_token") String gameToken);
}
