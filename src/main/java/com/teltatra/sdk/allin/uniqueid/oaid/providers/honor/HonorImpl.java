/*
 * Reads the OAID on Honor devices and reports it through an IOaidGetter callback on the calling
 * thread. It tries the global system settings first and falls back to the Honor
 * AdvertisingIdClient. getInstance lazily builds one shared instance, and the context from the
 * first call serves every later caller. supported() only checks that a context is present.
 */
package com.teltatra.sdk.allin.uniqueid.oaid.providers.honor;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.hihonor.ads.identifier.AdvertisingIdClient;
import com.teltatra.sdk.allin.uniqueid.oaid.inlet.IOaidGetter;
import com.teltatra.sdk.allin.uniqueid.oaid.inlet.IOaidHandle;
import com.teltatra.sdk.allin.uniqueid.utils.ULog;

/**
 * honor 设备的oaid获取
 *
 */
public class HonorImpl implements IOaidHandle {
    /**
     * volatile makes sure a thread that sees a non-null sInstance in the unlocked check also sees
     * its fully set context.
     */
    private volatile static HonorImpl sInstance;
    private final Context context;

    public HonorImpl(Context context) {
        this.context = context;
    }

    public static HonorImpl getInstance(Context context) {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // racing threads from each building one. A context passed on later calls is ignored.
        if (sInstance == null) {
            synchronized (HonorImpl.class) {
                if (sInstance == null) {
                    sInstance = new HonorImpl(context);
                }
            }
        }
        return sInstance;
    }

    @Override
    public boolean supported() {
        return context != null;
    }

    @Override
    public void doHandle(IOaidGetter listener) {
        // With a null context or listener the method returns without calling back at all.
        if (context != null && listener != null) {
            try {
                // Settings.Global exists only from API 17, so older devices go straight to the
                // advertising client.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // The limit state is read only for the log line; it does not affect which id
                    // is returned.
                    String isLimitAdTrackingEnabled = Settings.Global.getString(context.getContentResolver(), KEY_LIMIT_STATE);
                    String oaid = Settings.Global.getString(context.getContentResolver(), KEY_OAID);
                    ULog.i("HONOR getAdvertisingIdInfo settings=" + oaid + ", isLimitAdTrackingEnabled=" + isLimitAdTrackingEnabled);
                    // A non-empty settings value ends the call with success. A missing or empty
                    // one falls through to the client lookup.
                    if (!TextUtils.isEmpty(oaid)) {
                        listener.onOaidGetSuccess(oaid);
                        return;
                    }
                }

                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                if (info != null) {
                    ULog.i("HONOR getAdvertisingIdInfo id=" + info.id + ", isLimitAdTrackingEnabled=" + info.isLimit);
                    // Exactly one callback follows. A non-empty id succeeds, and an empty id fails
                    // with "honor limited" when isLimit is true, else "honor empty".
                    if (!TextUtils.isEmpty(info.id)) {
                        listener.onOaidGetSuccess(info.id);
                    }
                    if (TextUtils.isEmpty(info.id)) {
                        listener.onOaidGetFailed(info.isLimit ? "honor limited" : "honor empty");
                    }
                } else {
                    listener.onOaidGetFailed("honor not support");
                }
            } catch (Throwable ex) {
                ULog.i("honor getAdvertisingIdInfo Exception: " + ex);
                listener.onOaidGetFailed("honor not support");
            }
        }
    }

    /**
     * Key names looked up in Settings.Global by doHandle.
     */
    private final String KEY_OAID = "oaid";
    private final String KEY_LIMIT_STATE = "oaid_limit_state";

}
