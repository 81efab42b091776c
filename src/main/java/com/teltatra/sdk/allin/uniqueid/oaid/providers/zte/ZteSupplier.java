/*
 * Wraps the shared ZteRealSupplier as a KIdSupplier and also serves as its WatcherInterface
 * callback. asynInit hands this object to ZteRealSupplier.init, which later calls success or
 * failed on the same thread. Those calls relay the result to the ProviderListener given in the
 * constructor, and success caches the OAID that getOAID returns.
 */
package com.teltatra.sdk.allin.uniqueid.oaid.providers.zte;

import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;

import com.teltatra.sdk.allin.uniqueid.oaid.providers.KIdSupplier;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.ProviderListener;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.WatcherInterface;
import com.teltatra.sdk.allin.uniqueid.utils.ULog;

public class ZteSupplier implements WatcherInterface, KIdSupplier {
    private Context mContext;
    private String mOaid;
    private ProviderListener mListener;

    public ZteSupplier(Context context, ProviderListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    public void failed() {
        if (mListener != null) {
            // Failure is relayed with this supplier attached, unlike an empty OAID in success,
            // which passes null.
            ULog.w("failed here");
            mListener.OnSupport(false, this);
        }
    }

    @Override
    public void success(String oaid) {
        if (mListener != null) {
            if (!TextUtils.isEmpty(oaid)) {
                // Cached before notifying, so getOAID already returns the value while OnSupport
                // runs.
                mOaid = oaid;
                mListener.OnSupport(true, this);
            } else {
                // With an empty OAID, null rather than this supplier is passed to the listener.
                mListener.OnSupport(false, null);
            }
        }
    }

    @Override
    public String getAAID() {
        if (!isSupported()) {
            return "";
        }
        String aaid = ZteRealSupplier.getSingletonInstance().getAAID();
        return aaid != null ? aaid : "";
    }

    @Override
    public String getOAID() {
        // Null until success has run with a non-empty value.
        return mOaid;
    }

    @Override
    public String getUDID() {
        if (!isSupported()) {
            return "";
        }
        String udid = ZteRealSupplier.getSingletonInstance().getUDID();
        return udid != null ? udid : "";
    }

    @Override
    public String getVAID() {
        if (!isSupported()) {
            return "";
        }
        String vaid = ZteRealSupplier.getSingletonInstance().getVAID();
        return vaid != null ? vaid : "";
    }

    public void asynInit(final ProviderListener supplierListener) {
        // Blocks for up to ten seconds inside init. The listener notified is the one given to the
        // constructor; supplierListener is ignored.
        ZteRealSupplier.getSingletonInstance().init(mContext, this);
    }

    @Override
    public boolean isSupported() {
        // Returns false until asynInit has run, since ZteRealSupplier holds no context before
        // init.
        return ZteRealSupplier.getSingletonInstance().isSupported();
    }

    public void releaseService() {
        ZteRealSupplier.getSingletonInstance().releaseService(mContext);
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    public boolean isSyschronize() {
        return false;
    }
}
