/*
 * Adapts the provider-backed identifier lookup to the supplier interface by delegating each
 * identifier getter and isSupported to the shared singleton, and turns null or empty results into
 * an empty string.
 */
package com.teltatra.sdk.allin.uniqueid.oaid.providers.nubia;

import android.content.Context;
import android.text.TextUtils;

import com.teltatra.sdk.allin.uniqueid.oaid.providers.KIdSupplier;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.ProviderListener;
import com.teltatra.sdk.allin.uniqueid.utils.ULog;

/**
 * @ClassName: NubiaSupplier
 * @Description: nubia支持
 */

public class NubiaSupplier implements KIdSupplier {
    /**
     * Never reassigned, so AAID and VAID are always requested with an empty package name.
     */
    private Context mContext;
    private String mAppId = "";

    public NubiaSupplier(Context context) {
        mContext = context;
    }

    @Override
    public void asynInit(ProviderListener supplierListener) {
        // Support is reported synchronously on the calling thread, and a null listener skips the
        // support check entirely.
        if (null != supplierListener) {
            try {
                supplierListener.OnSupport(isSupported(), this);
            } catch (Throwable t) {
                ULog.handleException(t);
            }
        }
    }

    @Override
    public String getAAID() {
        String id = NUBIAImpl.getInstance(mContext).getAAID(mAppId);
        // TextUtils.isEmpty also covers a null id, so callers never see null here.
        return TextUtils.isEmpty(id) ? "" : id;
    }

    @Override
    public String getOAID() {
        String id = NUBIAImpl.getInstance(mContext).getOAID();
        return TextUtils.isEmpty(id) ? "" : id;
    }

    @Override
    public String getVAID() {
        String id = NUBIAImpl.getInstance(mContext).getVAID(mAppId);
        return TextUtils.isEmpty(id) ? "" : id;
    }

    @Override
    public String getUDID() {
        return "";
    }

    @Override
    public boolean isSupported() {
        return NUBIAImpl.getInstance(mContext).isSupported();
    }

    @Override
    public boolean isSyschronize() {
        return false;
    }

    @Override
    public void releaseService() {

    }
}
