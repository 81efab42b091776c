/*
 * Declares the two POST calls the SDK's HTTP layer builds for real-name verification, returning a
 * describer that yields a JSONObject. Both send the app id, game id and game token as cookies and
 * take the host as a separate parameter.
 */
package com.teltatra.sdk.allin.channel.antiaddiction.usercertification.request;

import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.Cookie;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.HostParam;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.POST;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.Param;

import org.json.JSONObject;

public interface CertificateVerifyRequest {

    /**
     * The ID number and real name go as the id_number and real_name parameters.
     */
    @POST(path = "/certificate/verify")
    KwaiHttp.KwaiHttpDescriber<JSONObject> certificateVerify(
            @HostParam String host,
            @Param("id_number") String idNumber,
            @Param("real_name") String realName,
            @Cookie("app_id") String appId,
            @Cookie("game_id") String gameId,
            @Cookie("game_token") String gameToken);

    /**
     * The %1$s in the path is a Java format specifier for the first argument; here it is filled
     * with the auth code, which is marked inPath so it lands in the query string.
     */
    @POST(path = "/certificate/verify/alipay?auth_code=%1$s")
    KwaiHttp.KwaiHttpDescriber<JSONObject> alipayVerify(
            @HostParam String host,
            @Param(value = "auth_code", inPath = true) String authCode,
            @Cookie("app_id") String appId,
            @Cookie("game_id") String gameId,
            @Cookie("game_token") String gameToken);
}
