/*
 * Adapts SupplementaryDIDManager to KIdSupplier. asynInit hands this object to the manager as its
 * WatcherInterface, and the manager's success or failed call then sets mOAID and mSupport and
 * forwards the result to the listener given to the constructor. Only the OAID is ever filled in.
 * AAID and VAID stay at their empty initial values, and UDID is always empty.
 */
package com.teltatra.sdk.allin.uniqueid.oaid.providers.asus;

import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;

import com.teltatra.sdk.allin.uniqueid.oaid.providers.KIdSupplier;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.ProviderListener;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.WatcherInterface;

/**
 * 功 能：Oaid等广告id获取参考类
 * 说 明：华硕，异常跳过处理
 */
public class AsusSupplicer implements WatcherInterface, KIdSupplier {

    private String mOAID = "";
    private String mVAID = "";
    private String mAAID = "";
    private boolean mSupport = false;
    private ProviderListener mListener;
    private SupplementaryDIDManager mManager;

    public AsusSupplicer(Context context, ProviderListener callBack) {
        mListener = callBack;
        mManager = new SupplementaryDIDManager(context);
    }

    @Override
    public void failed() {
        if (mListener != null)
            mListener.OnSupport(false, this);
    }

    @Override
    public void asynInit(ProviderListener callBack) {
        // The listener passed here is ignored; results go to the constructor's listener instead.
        // The manager's init waits up to ten seconds for the connection on the calling thread.
        mManager.init(this);
    }

    @Override
    public String getAAID() {
        return mAAID;
    }

    @Override
    public String getVAID() {
        return mVAID;
    }

    @Override
    public String getOAID() {
        return mOAID;
    }

    @Override
    public boolean isSupported() {
        return mSupport;
    }

    @Override
    public void releaseService() {
        if (mManager != null)
            mManager.releaseService();
    }

    @Override
    public void success(String id) {
        mOAID = id;
        // mSupport mirrors whether the id is non-empty, and the listener is told only in that
        // case.
        mSupport = !TextUtils.isEmpty(mOAID);
        if (mSupport)
            mListener.OnSupport(true, this);
    }

    @Override
    public IBinder asBinder() {
        // No binder backs this watcher. The manager calls it directly.
        return null;
    }

    @Override
    public String getUDID() {
        return "";
    }

    @Override
    public boolean isSyschronize() {
        // False because results arrive later through the listener rather than being ready on
        // return.
        return false;
    }
}
