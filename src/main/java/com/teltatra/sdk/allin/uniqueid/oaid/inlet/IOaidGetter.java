package com.teltatra.sdk.allin.uniqueid.oaid.inlet;

/**
 * 类名称：IOaidGetter
 * 类描述：oaid结果回调接口
 */
public interface IOaidGetter {
    /**
     * oaid获取成功
     *
     * @param oaid oaid
     */
    void onOaidGetSuccess(String oaid);


    /**
     * oaid获取失败
     *
     * @param failedReason 失败原因
     */
    void onOaidGetFailed(String failedReason);
}
