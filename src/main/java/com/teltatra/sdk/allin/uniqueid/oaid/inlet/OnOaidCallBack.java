/*
 * Callback that receives whether an id supplier is supported, together with that supplier.
 */
package com.teltatra.sdk.allin.uniqueid.oaid.inlet;

import com.teltatra.sdk.allin.uniqueid.oaid.providers.KIdSupplier;

/**
 * oaid等回调
 */
public interface OnOaidCallBack {

    void OnSupport(boolean isSupport, KIdSupplier idSupplier);

}
