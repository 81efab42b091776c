package com.velbeno.gateway.pay.api;

import com.velbeno.gateway.pay.params.PayResult;

/**
 * Stand-in of the maker's gateway pay SDK callback (not the real SDK): the four outcomes a pay
 * request ends in, each with the SDK's {@link PayResult}.
 */
public interface PayCallback {
    void onPaySuccess(PayResult payResult);

    void onPayFailure(PayResult payResult);

    void onPayCancel(PayResult payResult);

    void onPayUnknown(PayResult payResult);
}
