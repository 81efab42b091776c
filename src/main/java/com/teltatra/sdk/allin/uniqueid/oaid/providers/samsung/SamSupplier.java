/*
 * Adapts the shared bound-service implementation to the supplier interface. asynInit runs its
 * blocking init with this object as watcher, and the success or failed callback forwards the
 * result to the listener given to the constructor. Only getOAID carries a value; the other
 * identifiers are always empty.
 */
package com.teltatra.sdk.allin.uniqueid.oaid.providers.samsung;

import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;

import com.teltatra.sdk.allin.uniqueid.oaid.providers.KIdSupplier;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.ProviderListener;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.WatcherInterface;
import com.teltatra.sdk.allin.uniqueid.utils.ULog;

/**
 * @ClassName: SamSupplier
 * @Description: sam手机支持类
 */

public class SamSupplier implements WatcherInterface, KIdSupplier {

    private ProviderListener mListener;
    private Context mContext;

    private String mOaid;

    public SamSupplier(Context context, ProviderListener listener) {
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
        // Stored before the emptiness check, so getOAID returns whatever arrived, even an empty
        // string.
        mOaid = id;

        if (!TextUtils.isEmpty(id)) {
            mListener.OnSupport(true, this);
        } else {
            // An empty id is reported as unsupported with a null supplier, while failed passes
            // this object.
            mListener.OnSupport(false, null);
        }
    }

    @Override
    public String getOAID() {
        return mOaid;
    }

    @Override
    public void asynInit(ProviderListener supplierListener) {
        // The supplierListener argument is ignored; outcomes reach the constructor's listener
        // through the watcher callbacks.
        SamRealSupplier.getSingletonInstance().init(mContext, this);
    }

    @Override
    public boolean isSupported() {
        return SamRealSupplier.getSingletonInstance().isSupported();
    }

    @Override
    public void releaseService() {
        SamRealSupplier.getSingletonInstance().releaseService(mContext);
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
