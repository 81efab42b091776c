/*
 * Callback telling the caller that a QR pay request succeeded.
 */
package com.teltatra.sdk.allin.plugin.pay.interfaces;

public interface QrPayRequestCallback {

    void onSuccess();

}
