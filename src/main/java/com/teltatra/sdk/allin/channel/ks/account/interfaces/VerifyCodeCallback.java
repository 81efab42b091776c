/*
 * Reports a verification code result: string data, a failure code and message, or cancellation.
 */
package com.teltatra.sdk.allin.channel.ks.account.interfaces;

public interface VerifyCodeCallback {
    void onSuccess(String data);

    void onFailure(int code, String msg);

    void onCancel();
}
