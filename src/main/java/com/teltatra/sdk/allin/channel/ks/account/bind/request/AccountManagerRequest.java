/*
 * Declares the bind and unbind calls for linking a sign-in platform to a game account. They are
 * POST descriptors that the shared HTTP layer turns into requests. The host is passed on each
 * call. The four inPath parameters fill the %1$s to %4$s slots of the path in the order they are
 * declared, so reordering the arguments changes the URL.
 */
package com.teltatra.sdk.allin.channel.ks.account.bind.request;

import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.HostParam;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.POST;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.Param;

import java.util.Map;

import org.json.JSONObject;

public interface AccountManagerRequest {

    /**
     * @param platform  联合登录方式
     * @param appId     渠道 appId
     * @param gameId    游戏id
     * @param gameToken 游戏token
     * @param map       以 JSON 形式提交的附加参数
     */
    @POST(path = "/bind?platform=%1$s&app_id=%2$s&game_id=%3$s&game_token=%4$s", paramToJson = true)
    KwaiHttp.KwaiHttpDescriber<JSONObject> bindAccount(
            @HostParam String host,
            @Param(value = "platform", inPath = true) String platform,
            @Param(value = "app_id", inPath = true) String appId,
            @Param(value = "game_id", inPath = true) String gameId,
            @Param(value = "game_token", inPath = true) String gameToken,
            @Param("") Map<String, String> map

    );

    /**
     * Unlike bind, this call takes no extra parameter map and does not set paramToJson, so only
     * the host and the four path slots are sent.
     */
    @POST(path = "/unbind?platform=%1$s&app_id=%2$s&game_id=%3$s&game_token=%4$s")
    KwaiHttp.KwaiHttpDescriber<JSONObject> unBindAccount(
            @HostParam String host,
            @Param(value = "platform", inPath = true) String platform,
            @Param(value = "app_id", inPath = true) String appId,
            @Param(value = "game_id", inPath = true) String gameId,
            @Param(value = "game_token", inPath = true) String token

    );

}
