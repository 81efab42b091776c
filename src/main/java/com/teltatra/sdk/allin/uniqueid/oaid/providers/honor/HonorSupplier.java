/*
 * Adapts the shared HonorImpl to the KIdSupplier interface. asynInit asks HonorImpl for the OAID
 * and turns its success or failure callbacks into OnSupport calls on the listener stored by the
 * constructor. Only the OAID is ever filled; VAID and AAID stay empty strings and getUDID always
 * returns an empty string. isSupported comes from HonorImpl and only says a context exists, while
 * mIsSupport records whether a non-empty OAID has arrived.
 */
package com.teltatra.sdk.allin.uniqueid.oaid.providers.honor;

import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;

import com.teltatra.sdk.allin.uniqueid.oaid.inlet.IOaidGetter;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.KIdSupplier;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.ProviderListener;
import com.teltatra.sdk.allin.uniqueid.utils.ULog;

/**
 * honor 设备的oaid获取
 *
 */
public class HonorSupplier implements KIdSupplier {
    private String mOAID = "";
    private String mVAID = "";
    private String mAAID = "";
    private Context mContext = null;
    private boolean mIsSupport = false;
    private ProviderListener mListener = null;

    public static final String SETTINGS_AD_ID = "pps_oaid";
    public static final String SETTINGS_TRACK_LIMIT = "pps_track_limit";

    public HonorSupplier(Context context, ProviderListener listener) {
        // Keeps the application context, which is also what the shared HonorImpl will hold if this
        // creates it. A null context throws NullPointerException here.
        this.mContext = context.getApplicationContext();
        this.mListener = listener;
    }

    @Override
    public void asynInit(final ProviderListener supplierListener) {
        // OnSupport goes to mListener from the constructor; the supplierListener argument is not
        // called.
        HonorImpl.getInstance(mContext).doHandle(new IOaidGetter() {
            @Override
            public void onOaidGetSuccess(String result) {
                try {
                    // Only an empty or changed result updates state and notifies. Example: with
                    // mOAID "abc", a result "abc" triggers no OnSupport call. A result "" sets
                    // mOAID to "" and reports false.
                    if (TextUtils.isEmpty(result) || !result.equals(mOAID)) {
                        mOAID = result;
                        if (!TextUtils.isEmpty(mOAID)) {
                            // mIsSupport is never reset to false, even when a later result comes
                            // back empty.
                            mIsSupport = true;
                            if (mListener != null){
                                mListener.OnSupport(mIsSupport, HonorSupplier.this);
                            }
                        }else {
                            if (mListener != null) {
                                mListener.OnSupport(false, HonorSupplier.this);
                            }
                        }
                    }
                } catch (Throwable ex) {
                    // Exceptions thrown by the listener are caught and logged, so they do not
                    // reach HonorImpl's own failure path.
                    ULog.handleException(ex);
                }
            }

            @Override
            public void onOaidGetFailed(String error) {
                // The error text is dropped; only a false support flag is passed on.
                if (mListener != null) {
                    mListener.OnSupport(false, HonorSupplier.this);
                }
            }
        });
    }

    @Override
    public void releaseService() {

    }

    @Override
    public boolean isSupported() {
        // This is true whenever the context is non-null, before any lookup has run.
        return HonorImpl.getInstance(mContext).supported();
    }

    @Override
    public boolean isSyschronize() {
        return false;
    }

    @Override
    public String getOAID() {
        return mOAID;
    }

    @Override
    public String getUDID() {
        return "";
    }

    @Override
    public String getVAID() {
        return mVAID;
    }

    @Override
    public String getAAID() {
        return mAAID;
    }

    public IBinder asBinder() {
        return null;
    }
}
