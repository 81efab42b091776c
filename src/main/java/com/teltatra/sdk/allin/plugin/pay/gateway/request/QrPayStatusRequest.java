/*
 * Declares the GET that polls a QR payment's status on a caller-given host, passing app_id and
 * allin_trade_no as named params; the reply arrives as a raw String for the caller to interpret.
 */
package com.teltatra.sdk.allin.plugin.pay.gateway.request;

import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.GET;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.HostParam;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.Param;

public interface QrPayStatusRequest {

    @GET(path = "/api/order/pay_status")
    KwaiHttp.KwaiHttpDescriber<String> getQrPayStatus(@HostParam String host, @Param("app_id") String appId, @Param("allin_trade_no") String outOrderNo);

}
