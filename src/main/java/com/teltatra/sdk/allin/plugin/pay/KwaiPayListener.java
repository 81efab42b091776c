package com.teltatra.sdk.allin.plugin.pay;

import com.teltatra.sdk.allin.plugin.pay.model.PayResultModel;

/**
 * 支付结果监听器
 */

public interface KwaiPayListener {
    /**
     * 成功回调
     *
     * @param payResultModel 支付结果返回的参数
     */
    void success(PayResultModel payResultModel);

    /**
     * 失败回调
     *
     * @param code 异常code码
     * @param msg  异常信息
     */
    void fail(int code, String msg);
}
