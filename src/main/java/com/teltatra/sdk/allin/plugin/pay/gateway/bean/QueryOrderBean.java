/*
 * Gson maps result and data by name. If the answer has no result, the field stays 0, so isSuccess
 * is false. data stays a raw JSON string that the caller must parse to read status.
 */
package com.teltatra.sdk.allin.plugin.pay.gateway.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 订单查询结果（/api/order/query）。result 为 1 表示查询成功；data 是订单信息的 JSON 字符串，
 * 其中 status 为订单状态（2、3、4 视为已支付）。
 */
public class QueryOrderBean {

    /**
     * 查询成功的返回码
     */
    public static final int RESULT_SUCCESS = 1;

    @SerializedName("result")
    private int result;

    @SerializedName("data")
    private String data;

    public boolean isSuccess() {
        return result == RESULT_SUCCESS;
    }

    public String getData() {
        return data;
    }
}
