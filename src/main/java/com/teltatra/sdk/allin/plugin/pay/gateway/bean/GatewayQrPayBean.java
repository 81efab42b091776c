/*
 * Holds the gateway's QR cashier reply as Gson fills it through the SerializedName keys, and
 * exposes each field through a plain getter. isSuccess combines the reply code with the presence
 * of a QR URL to decide whether a usable code came back. Keys absent from the JSON leave Java
 * defaults in place: null for the strings and the list, 0 for the longs and false for the boolean.
 */
package com.teltatra.sdk.allin.plugin.pay.gateway.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.teltatra.sdk.allin.plugin.pay.gateway.params.KwaiGatewayPayConstant;

import java.util.List;

public class GatewayQrPayBean {
    @SerializedName("code")
    private String code;

    @SerializedName("msg")
    private String msg;

    @SerializedName("result")
    private String result;

    @SerializedName("expired_interval")
    private long expiredInterval;

    @SerializedName("out_order_no")
    private String outOrderNo;

    @SerializedName("qrcode_url")
    private String qrcodeUrl;

    @SerializedName("qrcode_interval")
    private long qrcodeInterval;

    @SerializedName("qrcode_support_providers")
    private List<String> qrcodeSupportProviders;

    @SerializedName("trade_create_time")
    private long tradeCreateTime;

    @SerializedName("support_bank_infos")
    private String supportBankInfos;

    @SerializedName("total_amount")
    private long totalAmount;

    @SerializedName("show_pay_instruction")
    private boolean showPayInstruction;

    public long getExpiredInterval() {
        return this.expiredInterval;
    }

    public String getOutOrderNo() {
        return this.outOrderNo;
    }

    public String getQrcodeUrl() {
        return this.qrcodeUrl;
    }

    public String getSupportBankInfos() {
        return this.supportBankInfos;
    }

    public long getTotalAmount() {
        return this.totalAmount;
    }

    /**
     * Boxing the primitive means the result is never null, so a missing trade_create_time comes
     * back as 0 rather than null.
     */
    public Long getTradeCreateTime() {
        return Long.valueOf(this.tradeCreateTime);
    }

    public long getQrcodeInterval() {
        return this.qrcodeInterval;
    }

    public List<String> getQrcodeSupportProviders() {
        return this.qrcodeSupportProviders;
    }

    public boolean getShowPayInstruction() {
        return this.showPayInstruction;
    }

    public String getCode() {
        return this.code;
    }

    public String getMsg() {
        return this.msg;
    }

    public String getResult() {
        return this.result;
    }

    /**
     * True only when code equals "SUCCESS" exactly, case included, and qrcodeUrl is non-null and
     * non-empty; a SUCCESS reply without a URL counts as failure. Calling equals on the constant
     * makes a null code give false instead of throwing.
     */
    public boolean isSuccess() {
        return (KwaiGatewayPayConstant.CODE_SUCCESS.equals(this.code) && !TextUtils.isEmpty(this.qrcodeUrl));
    }
}
