/*
 * Declares the POST that asks the gateway cashier for a PC trade QR code, with the reply mapped
 * onto GatewayQrPayBean. The host is given per call through HostParam, and the two inPath params
 * fill the path's format placeholders by position: %1$s takes the order number and %2$s the
 * merchant id.
 */
package com.teltatra.sdk.allin.plugin.pay.gateway.request;

import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.HostParam;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.POST;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.Param;
import com.teltatra.sdk.allin.plugin.pay.gateway.bean.GatewayQrPayBean;

public interface QrPayRequest {

    @POST(path = "/pay/order/pc/trade/cashier?out_order_no=%1$s&merchant_id=%2$s")
    KwaiHttp.KwaiHttpDescriber<GatewayQrPayBean> generatePayQr(
            @HostParam String host,
            @Param(inPath = true, value = "out_order_no") String outOrderNo,
            @Param(inPath = true, value = "merchant_id") String merchantId
    );
}
