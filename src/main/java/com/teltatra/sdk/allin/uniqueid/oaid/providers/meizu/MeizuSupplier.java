/*
 * KIdSupplier backed by the MeiZuImpl singleton. asynInit reports support to the listener
 * synchronously, getOAID queries the provider on every call and turns null into an empty string,
 * and the other ids are always empty.
 */
package com.teltatra.sdk.allin.uniqueid.oaid.providers.meizu;

import android.content.Context;
import android.text.TextUtils;

import com.teltatra.sdk.allin.uniqueid.oaid.providers.KIdSupplier;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.ProviderListener;
import com.teltatra.sdk.allin.uniqueid.utils.ULog;

public class MeizuSupplier implements KIdSupplier {
    private Context mContext;

    public MeizuSupplier(Context context) {
        this.mContext = context;
    }

    public void asynInit(ProviderListener supplierListener) {
        if (supplierListener != null) {
            try {
                ULog.w("meizu enter");
                // Called even when support is false, and always passes this as the supplier.
                supplierListener.OnSupport(this.isSupported(), this);
            } catch (Throwable e) {
                ULog.handleException(e);
            }
        }

    }

    public boolean isSupported() {
        return MeiZuImpl.getInstance(this.mContext).isSupported();
    }

    public String getAAID() {
        return "";
    }

    public String getVAID() {
        return "";
    }

    public String getOAID() {
        // Each call re-checks support and queries the provider again; nothing is cached.
        String oaid = MeiZuImpl.getInstance(this.mContext).getOAID();
        return TextUtils.isEmpty(oaid) ? "" : oaid;
    }

    public String getUDID() {
        return "";
    }

    /**
     * Nothing to release, since this supplier binds no service.
     */
    public void releaseService() {
    }

    public boolean isSyschronize() {
        return false;
    }
}
