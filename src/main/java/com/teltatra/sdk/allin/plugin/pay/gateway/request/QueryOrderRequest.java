/*
 * Declares the POST that queries an order on a caller-given host, sending the trade number as
 * allin_trade_no and the app id as app_id, and maps the reply onto QueryOrderBean. The argument
 * order is the reverse of QrPayStatusRequest: trade number first, then app id.
 */
package com.teltatra.sdk.allin.plugin.pay.gateway.request;

import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.HostParam;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.POST;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.Param;
import com.teltatra.sdk.allin.plugin.pay.gateway.bean.QueryOrderBean;

public interface QueryOrderRequest {

    @POST(path = "/api/order/query")
    KwaiHttp.KwaiHttpDescriber<QueryOrderBean> requestQueryOrder(@HostParam String host, @Param("allin_trade_no") String outOrderNo, @Param("app_id") String appId
    );
}
