/*
 * Callback pair for a token request: onSuccess carries the operator type and its OperatorAuthInfo,
 * and onError carries the type with an int code and a message.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.interfaces;

import com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.model.OperatorAuthInfo;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.model.OperatorType;

public interface GetTokenListener {
    
    /**
     * 获取token成功
     */
    void onSuccess(OperatorType type, OperatorAuthInfo info);
    
    /**
     * 获取token失败
     */
    void onError(OperatorType type, int errorCode, String msg);
}
