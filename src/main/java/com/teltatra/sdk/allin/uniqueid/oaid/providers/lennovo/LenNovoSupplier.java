/*
 * Exposes an OAID obtained from a bound device-id service and reports the outcome to a
 * ProviderListener. asynInit creates a SupplierImpl, whose constructor binds, waits and then calls
 * back success or failed on this object before asynInit returns. success caches the OAID, tells
 * the listener, and calls releaseService in its finally block. Only mOAID is ever assigned here,
 * so the other getters return empty strings.
 */
package com.teltatra.sdk.allin.uniqueid.oaid.providers.lennovo;

import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;

import com.teltatra.sdk.allin.uniqueid.oaid.providers.KIdSupplier;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.ProviderListener;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.WatcherInterface;
import com.teltatra.sdk.allin.uniqueid.utils.ULog;

public class LenNovoSupplier implements WatcherInterface, KIdSupplier {
    private Context mContext;
    private ProviderListener mListener;
    private String mOAID = "";
    private String mUDID = "";
    private String mVAID = "";
    private String mAAID = "";
    private SupplierImpl mSupImpl;
    private boolean mIsSupport = false;

    public LenNovoSupplier(Context context, ProviderListener supplierListener) {
        this.mListener = supplierListener;
        this.mContext = context;
    }

    /**
     * Blocks for up to 10 s inside the SupplierImpl constructor. Results go to the listener given
     * to the constructor, not to this argument.
     */
    public void asynInit(ProviderListener supplierListener) {
        this.mSupImpl = new SupplierImpl(this.mContext, this);
    }

    @Override
    public String getAAID() {
        return this.mAAID;
    }

    @Override
    public String getOAID() {
        return this.mOAID;
    }

    @Override
    public String getUDID() {
        return this.mUDID;
    }

    @Override
    public String getVAID() {
        return this.mVAID;
    }

    @Override
    public boolean isSupported() {
        // Returns false before asynInit. After it, this reports whether the service package is
        // installed, not whether binding succeeded.
        return this.mSupImpl != null ? this.mSupImpl.isSupported() : false;
    }

    @Override
    public void releaseService() {
        if (this.mSupImpl != null) {
            this.mSupImpl.release();
        }
    }

    @Override
    public void success(String oaid) {
        try {
            if (!TextUtils.isEmpty(oaid)) {
                this.mOAID = oaid;
                if (!TextUtils.isEmpty(oaid)) {
                    this.mListener.OnSupport(true, this);
                } else {
                    this.mListener.OnSupport(false, null);
                }
            } else {
                ULog.w("SupplierImpl bindService 5!");
                this.mListener.OnSupport(false, null);
            }
        } catch (Throwable e) {
            ULog.handleException(e);
        } finally {
            this.releaseService();
        }

    }

    @Override
    public void failed() {
        if (this.mListener != null) {
            this.mListener.OnSupport(false, this);
        }

    }

    @Override
    public boolean isSyschronize() {
        return false;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}
