package com.teltatra.sdk.allin.plugin.quickjump.internal;

/**
 * 内部使用的回调接口
 */
public interface InternalCallback<T> {

    /**
     * 失败回调
     * @param errorCode 错误码
     * @param errorMsg 错误信息
     */
    void onFailure(int errorCode, String errorMsg);

    /**
     * 成功回调
     * @param response 结果
     */
    void onSuccess(T response);
}
