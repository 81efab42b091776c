/*
 * Common surface for advertising-id suppliers: an asynchronous init that reports through a
 * ProviderListener, one getter per id kind, support and synchronicity flags, and service release.
 */
package com.teltatra.sdk.allin.uniqueid.oaid.providers;

/**
 * 功 能：Oaid等广告id获取参考类
 */
public interface KIdSupplier {

    void asynInit(ProviderListener supplierListener);

    String getAAID();

    String getVAID();

    String getOAID();

    String getUDID();

    boolean isSupported();

    boolean isSyschronize();

    void releaseService();
}
