/*
 * A KIdSupplier that supports nothing: every id getter returns an empty string and isSupported is
 * false. asynInit never calls its listener, releaseService does nothing, and isSyschronize reports
 * true.
 */
package com.teltatra.sdk.allin.uniqueid.oaid.providers;

/**
 * 默认的空遵循
 */
public class DefaultKIdSupplier implements KIdSupplier {
    @Override
    public void asynInit(ProviderListener supplierListener) {

    }

    @Override
    public String getAAID() {
        return "";
    }

    @Override
    public String getVAID() {
        return "";
    }

    @Override
    public String getOAID() {
        return "";
    }

    @Override
    public String getUDID() {
        return "";
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public boolean isSyschronize() {
        return true;
    }

    @Override
    public void releaseService() {

    }
}
