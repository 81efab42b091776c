/*
 * Adapts VIVOImpl to the KIdSupplier contract. asynInit reports support to the listener at once,
 * on the calling thread, handing back a DefaultKIdSupplier below API level 28 and this object
 * otherwise. The getters then read through the shared VIVOImpl instance and replace null or empty
 * results with an empty string.
 */
package com.teltatra.sdk.allin.uniqueid.oaid.providers.vivo;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.teltatra.sdk.allin.uniqueid.oaid.providers.DefaultKIdSupplier;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.KIdSupplier;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.ProviderListener;
import com.teltatra.sdk.allin.uniqueid.utils.ULog;

public class VivoSupplier implements KIdSupplier {
    private String mAppId = "";
    private Context mContext;

    public VivoSupplier(Context context) {
        mContext = context;
    }

    @Override
    public void asynInit(ProviderListener supplierListener) {
        try {
            // Build.VERSION_CODES.P is API 28. On older releases the listener is told support is
            // false and receives a DefaultKIdSupplier instead of this object.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                if (supplierListener != null) {
                    supplierListener.OnSupport(false, new DefaultKIdSupplier());
                }
                return;
            }
            if (supplierListener != null) {
                supplierListener.OnSupport(isSupported(), this);
            }
        } catch (Throwable ex) {
            ULog.handleException(ex);
        }
    }

    /**
     * mAppId starts empty and is what getAAID and getVAID pass to VIVOImpl.
     */
    public void setAppId(String appId) {
        mAppId = appId;
    }

    public String getAAID() {
        String aaid = VIVOImpl.getInstance(mContext).getAAID(mAppId);
        return TextUtils.isEmpty(aaid) ? "" : aaid;
    }

    /**
     * Returns an empty string, never null, when the device flag is off or the provider lookup
     * fails.
     */
    public String getOAID() {
        String oaid = VIVOImpl.getInstance(mContext).getOAID();
        return TextUtils.isEmpty(oaid) ? "" : oaid;
    }

    public String getVAID() {
        String vaid = VIVOImpl.getInstance(mContext).getVAID(mAppId);
        return TextUtils.isEmpty(vaid) ? "" : vaid;
    }

    /**
     * Reads the flag cached when the shared VIVOImpl was first built, so it does not re-read the
     * system property.
     */
    public boolean isSupported() {
        return VIVOImpl.getInstance(mContext).isSupported();
    }

    public void releaseService() {
    }

    @Override
    public String getUDID() {
        return "";
    }

    @Override
    public boolean isSyschronize() {
        return false;
    }
}
