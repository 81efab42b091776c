/*
 * Bridges the shared bound-service implementation to the supplier interface. asynInit starts the
 * blocking init with this object as watcher, and the success or failed callback stores the
 * identifier and forwards the outcome to the listener given to the constructor. Only getOAID
 * returns a real value; the other identifiers are always empty.
 */
package com.teltatra.sdk.allin.uniqueid.oaid.providers.oppo;

import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;

import com.teltatra.sdk.allin.uniqueid.oaid.providers.KIdSupplier;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.ProviderListener;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.WatcherInterface;
import com.teltatra.sdk.allin.uniqueid.utils.ULog;

/**
 * @ClassName: OpSupplier
 * @Description: op手机支持类
 */

public class OpSupplier implements WatcherInterface, KIdSupplier {
    private Context mContext;
    private ProviderListener mListener;

    private String mOaid;

    public OpSupplier(Context context, ProviderListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    public void failed() {
        if (mListener != null) {
            ULog.w("failed here");
            mListener.OnSupport(false, this);
        }
    }

    @Override
    public void success(String id) {
        if (mListener != null) {
            // An empty id is reported as unsupported with a null supplier, unlike failed, which
            // passes this object.
            if (!TextUtils.isEmpty(id)) {
                mOaid = id;
                mListener.OnSupport(true, this);
            } else {
                mListener.OnSupport(false, null);
            }
        }
    }

    @Override
    public void asynInit(ProviderListener supplierListener) {
        // The supplierListener argument is not used; results go to the listener passed at
        // construction.
        OpRealSupplier.getSingletonInstance().init(mContext, this);
    }

    @Override
    public String getOAID() {
        // Null until success stores a non-empty identifier.
        return mOaid;
    }

    @Override
    public boolean isSupported() {
        return OpRealSupplier.getSingletonInstance().isSupported();
    }

    @Override
    public void releaseService() {
        OpRealSupplier.getSingletonInstance().releaseService(mContext);
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    public String getAAID() {
        return "";
    }

    @Override
    public String getUDID() {
        return "";
    }

    @Override
    public String getVAID() {
        return "";
    }

    @Override
    public boolean isSyschronize() {
        return false;
    }
}
