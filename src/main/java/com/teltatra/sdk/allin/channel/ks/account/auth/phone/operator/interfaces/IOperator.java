package com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.interfaces;

import android.content.Context;

import com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.model.OperatorParam;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.model.OperatorType;

/**
 * 运营商操作类接口
 */
public interface IOperator {
    
    /**
     * 初始化
     */
    void init(Context context, OperatorParam operatorParam);
    
    /**
     * 预加载获取手机号
     */
    void preloadingPhoneNumber();
    
    /**
     * 获取上面预加载的手机号
     */
    String getPhoneNumber();
    
    /**
     * 获取token
     */
    void getToken(GetTokenListener callback);
    
    /**
     * 获取当前运营商类型
     */
    OperatorType getType();
    
    /**
     * 获取当前运营商参数
     */
    OperatorParam getConfigParam();
    
    /**
     * 清除缓存
     */
    void clearCache();
}
