/*
 * Receives a supplier's support result together with the supplier itself.
 */
package com.teltatra.sdk.allin.uniqueid.oaid.providers;

public interface ProviderListener {

    void OnSupport(boolean isSupport, KIdSupplier idSupplier);
}
