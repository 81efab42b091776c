package com.velbeno.gateway.pay.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.velbeno.gateway.pay.params.GatewayPayInputParams;
import com.velbeno.gateway.pay.params.PayResult;

/**
 * Stand-in of the maker's gateway pay SDK (com.velbeno.gateway.pay.api.PayManager); it is not the
 * real billing service and takes no money. It has no cashier and no wallet, so every pay request
 * ends unpaid: the callback gets onPayFailure with result code "2" and the order's merchant id.
 * Only a test's own call to {@link #setNextResultForTest} makes the next request end otherwise
 * ("1" paid, "0" unknown, "3" cancelled, or any other code). Callbacks come on the main thread,
 * as the SDK's cashier would give them.
 */
public class PayManager {

    /** The answer of a request that nothing set: the payment failed. */
    public static final String CODE_UNPAID = "2";

    private static final PayManager INSTANCE = new PayManager();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private PayInitConfig mInitConfig;
    private boolean mDebug;
    private String mNextCode;
    private String mNextProvider;

    private PayManager() {
    }

    public static PayManager getInstance() {
        return INSTANCE;
    }

    public void initPay(PayInitConfig config) {
        mInitConfig = config;
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    /**
     * Test hook of the stand-in: the next pay request (only that one) ends with this code and
     * provider instead of unpaid.
     */
    public static synchronized void setNextResultForTest(String code, String provider) {
        INSTANCE.mNextCode = code;
        INSTANCE.mNextProvider = provider;
    }

    public void startKspayOrderPrepay(Activity activity, String merchantId, String outTradeNo, PayCallback callback) {
        answer(merchantId, callback);
    }

    public void startPay(Activity activity, GatewayPayInputParams params, PayCallback callback) {
        String merchantId = params != null && params.mOrder != null ? params.mOrder.mMerchantId : null;
        answer(merchantId, callback);
    }

    private void answer(String merchantId, final PayCallback callback) {
        final PayResult result = new PayResult();
        synchronized (PayManager.class) {
            result.mCode = mNextCode != null ? mNextCode : CODE_UNPAID;
            result.mProvider = mNextProvider;
            mNextCode = null;
            mNextProvider = null;
        }
        result.mMerchantId = merchantId;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (result.mCode) {
                    case "1":
                        callback.onPaySuccess(result);
                        break;
                    case "0":
                        callback.onPayUnknown(result);
                        break;
                    case "3":
                        callback.onPayCancel(result);
                        break;
                    default:
                        callback.onPayFailure(result);
                        break;
                }
            }
        });
    }
}
