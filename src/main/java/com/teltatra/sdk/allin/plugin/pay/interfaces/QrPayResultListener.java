/*
 * Callback that reports a QR payment as succeeded, or as failed with a code and a message.
 */
package com.teltatra.sdk.allin.plugin.pay.interfaces;

public interface QrPayResultListener {
    void onSuccess();

    void onFailed(String code, String message);
}
