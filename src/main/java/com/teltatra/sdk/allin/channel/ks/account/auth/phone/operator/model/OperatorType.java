/*
 * Lists the three operator kinds, each with a fixed int value 1, 2 or 3 from getValue;
 * OperatorManager turns that value into a string for its config key and its saved last-operator
 * entry.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.model;

/**
 * 运营商类型
 */
public enum OperatorType {
    
    /**
     * 移动
     */
    CMCC(1),
    
    /**
     * 联通
     */
    CUCC(2),
    
    /**
     * 电信
     */
    CTCC(3);
    
    /**
     * 枚举值
     */
    final int value;
    
    /**
     * 构造函数
     */
    OperatorType(int value) {
        this.value = value;
    }

    /**
     * 获取枚举值
     */
    public int getValue() {
        return value;
    }
}
