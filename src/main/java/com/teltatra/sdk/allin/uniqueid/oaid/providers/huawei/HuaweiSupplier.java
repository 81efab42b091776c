/*
 * Gets the OAID on Huawei devices from HuaweiImpl and, when flagged as Honor, also runs an
 * HonorImpl lookup whose result is kept apart as mOAID_BACKUP. asynInit starts the lookups and
 * blocks the calling thread on a CountDownLatch until each has called back once. It then reports
 * mIsSupport to the constructor's listener. Only the Huawei result sets mOAID and mIsSupport; the
 * Honor value is read through getOAID_BACKUP. VAID, AAID and UDID stay empty.
 */
package com.teltatra.sdk.allin.uniqueid.oaid.providers.huawei;

import android.content.Context;
import android.text.TextUtils;

import com.teltatra.sdk.allin.uniqueid.oaid.inlet.IOaidGetter;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.KIdSupplier;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.ProviderListener;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.honor.HonorImpl;
import com.teltatra.sdk.allin.uniqueid.utils.ULog;

import java.util.concurrent.CountDownLatch;

/**
 * 华为设备的oaid获取
 */
public class HuaweiSupplier implements KIdSupplier {
    private String mOAID = "";
    private String mOAID_BACKUP = "";
    private Context mContext;

    private String mVAID = "";
    private String mAAID = "";
    private boolean mIsHonor = false;

    private boolean mIsSupport = false;
    private ProviderListener mListener = null;

    public HuaweiSupplier(Context context, boolean isHonor, ProviderListener listener) {
        this.mContext = context;
        this.mIsHonor = isHonor;
        this.mListener = listener;
    }

    @Override
    public void asynInit(final ProviderListener supplierListener) {
        // The count equals the number of lookups started, 2 with Honor and 1 without. Each
        // callback path counts down exactly once. For the Honor lookup to call back at all,
        // mContext must be non-null.
        CountDownLatch latch = new CountDownLatch(mIsHonor ? 2 : 1);

        if (mIsHonor) {
            HonorImpl.getInstance(mContext).doHandle(new IOaidGetter() {
                @Override
                public void onOaidGetSuccess(String result) {
                    // Example: with backup "abc", a result "abc" leaves it unchanged. A result ""
                    // replaces it with "", because empty values are always stored.
                    if (!TextUtils.isEmpty(result) && result.equals(mOAID_BACKUP)) {
                        latch.countDown();
                        return;
                    }
                    mOAID_BACKUP = result;
                    latch.countDown();
                }

                @Override
                public void onOaidGetFailed(String error) {
                    latch.countDown();
                }
            });
        }

        HuaweiImpl.getInstance(mContext).doHandle(new IOaidGetter() {
            @Override
            public void onOaidGetSuccess(String result) {
                try {
                    // An empty result clears mOAID, but mIsSupport, once true, stays true.
                    if (TextUtils.isEmpty(result) || !result.equals(mOAID)) {
                        mOAID = result;
                        if (!TextUtils.isEmpty(mOAID)) {
                            mIsSupport = true;
                        }
                    }
                } catch (Throwable ex) {
                    ULog.handleException(ex);
                } finally {
                    // Counting down in finally keeps the latch moving even if the update throws.
                    latch.countDown();
                }
            }

            @Override
            public void onOaidGetFailed(String error) {
                latch.countDown();
            }
        });

        try {
            // This blocks the thread that called asynInit. If the wait is interrupted, the
            // exception is logged and the listener is still notified with whatever has arrived.
            latch.await();
        } catch (Throwable ex) {
            ULog.handleException(ex);
        } finally {
            if (mListener != null) {
                // mIsSupport depends only on the Huawei lookup; the Honor backup never changes it.
                mListener.OnSupport(mIsSupport, this);
            }
        }
    }

    @Override
    public void releaseService() {

    }

    @Override
    public boolean isSupported() {
        // Support is decided by HuaweiImpl alone, regardless of mIsHonor.
        return HuaweiImpl.getInstance(mContext).supported();
    }

    @Override
    public boolean isSyschronize() {
        return false;
    }

    @Override
    public String getOAID() {
        return mOAID;
    }

    public String getOAID_BACKUP() {
        return mOAID_BACKUP;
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
}
