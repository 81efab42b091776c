/*
 * Declares one POST for KwaiHttp that confirms a QR login. It sends the app id, the qr_token, a
 * game_id and a game_token to the host given as the first argument. The JSONObject answer arrives
 * through the describer's subscriber.
 */
package com.teltatra.sdk.allin.channel.ks.scan_qrcode.request;

import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.HostParam;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.POST;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.Param;

import org.json.JSONObject;

public interface QRLoginRequest {

    /**
     * 用当前登录态确认另一设备上二维码的登录：应答 result（1 成功）与 error_msg
     */
    @POST(path = "/game/qrcode/confirm")
    KwaiHttp.KwaiHttpDescriber<JSONObject> qrLogin(@HostParam String host,
                                                   @Param("app_id") String appId,
                                                   @Param("qr_token") String qrToken,
                                                   @Param("game_id") String gameId,
                                                   @Param("game_token") String gameToken);
}
