/*
 * Receives the result of fetching the device's phone number in advance: the masked number, or an
 * OperatorError with a code and message.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.interfaces;

import com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.model.OperatorError;

/**
 * 预取本机号码的结果
 */
public interface OnLoadPhoneListener {

    /**
     * @param maskedPhone 掩码后的本机号码
     */
    void onSuccess(String maskedPhone);

    void onFailed(OperatorError error);
}
