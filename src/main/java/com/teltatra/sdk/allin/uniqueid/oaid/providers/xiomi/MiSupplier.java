/*
 * Exposes MiImpl's static reflective lookups as a KIdSupplier, turning null or empty results into
 * an empty string. It holds only the context and needs no setup, so asynInit and releaseService do
 * nothing, isSyschronize returns true, and the getters can be called directly.
 */
package com.teltatra.sdk.allin.uniqueid.oaid.providers.xiomi;

import android.content.Context;
import android.text.TextUtils;

import com.teltatra.sdk.allin.uniqueid.oaid.providers.KIdSupplier;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.ProviderListener;

public class MiSupplier implements KIdSupplier {
    private Context mContext;

    public MiSupplier(Context context) {
        mContext = context;
    }

    @Override
    public String getAAID() {
        String aaid = MiImpl.getAAID(mContext);
        return TextUtils.isEmpty(aaid) ? "" : aaid;
    }

    @Override
    public String getOAID() {
        String oaid = MiImpl.getOAID(mContext);
        return TextUtils.isEmpty(oaid) ? "" : oaid;
    }

    @Override
    public String getUDID() {
        return "";
    }

    @Override
    public String getVAID() {
        String vaid = MiImpl.getVAID(mContext);
        return TextUtils.isEmpty(vaid) ? "" : vaid;
    }

    public boolean isSupported() {
        return MiImpl.isSupported();
    }

    @Override
    public void releaseService() {
    }

    @Override
    public void asynInit(ProviderListener supplierListener) {
    }

    @Override
    public boolean isSyschronize() {
        return true;
    }
}
