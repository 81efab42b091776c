/*
 * Shared names for gateway pay: result code strings, two key names for the gateway input params
 * and order id, and an integer success value.
 */
package com.teltatra.sdk.allin.plugin.pay.gateway.params;

public class KwaiGatewayPayConstant {
    public static final String CODE_CANCEL = "CANCEL";
    public static final String CODE_FAILURE = "FAILURE";
    public static final String CODE_RESULT_ERROR = "RESULT_ERROR";
    /**
     * GatewayQrPayBean.isSuccess compares the reply code to this value exactly, so case matters.
     */
    public static final String CODE_SUCCESS = "SUCCESS";
    public static final String CODE_UNKNOWN = "UNKNOWN";
    public static final String KEY_GATEWAY_INPUT_PARAMS = "gateway_input_params";
    public static final String KEY_GATEWAY_ORDER_ID = "gateway_order_id";
    public static final int SUCCESS = 1;

}
