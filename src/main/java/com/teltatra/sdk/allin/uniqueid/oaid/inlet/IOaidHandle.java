package com.teltatra.sdk.allin.uniqueid.oaid.inlet;

/**
 * 类描述：oaid处理接口
 */
public interface IOaidHandle {

    /**
     * 是否支持
     */
    public boolean supported();

    /**
     * 开始获取oaid
     * @param getter 结果回调
     */
    public void doHandle(IOaidGetter getter);

}
