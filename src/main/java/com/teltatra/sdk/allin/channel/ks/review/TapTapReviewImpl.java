/*
 * Implements the review template through the TapTap SDK. init configures the SDK from the client
 * id and token in the SDK properties, and openReview opens the TapTap review page. openReview
 * proceeds only after a successful init. It then needs a live main activity, the installed TapTap
 * app and a signed-in TapTap account, and runs a basic_info login first when no account is signed
 * in. Every failure goes through handleReviewError, which logs the reason and passes it to the
 * listener with OPEN_TAPTAP_REVIEW_FAILED.
 */
package com.teltatra.sdk.allin.channel.ks.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.ApkUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.ToastManager;
import com.teltatra.sdk.allin.channel.ks.interfaces.IReviewTemplate;
import com.teltatra.sdk.allin.channel.ks.interfaces.OnOpenReviewListener;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;
import com.taptap.sdk.review.TapTapReview;

import java.util.Properties;

/**
 * TapTap评价功能实现
 */
public class TapTapReviewImpl implements IReviewTemplate {

    private static final String TAG = "TapTapFeatureImpl";
    private Context mContext;
    /**
     * Set to true only by a successful TapTapSdk.init call. It stays false when the context is
     * null, a config value is missing, or init throws.
     */
    private boolean isInitialized = false;

    public static final String TAPTAP_CLIENT_ID = "taptap_client_id";

    public static final String TAPTAP_CLIENT_TOKEN = "taptap_client_token";

    /**
     * The single error code given to onFailed for every review failure; the reason string tells
     * the cases apart.
     */
    public static final int OPEN_TAPTAP_REVIEW_FAILED = 20053;


    public boolean isInitialized() {
        return isInitialized;
    }

    @Override
    public void init(Context context) {
        if (context == null) {
            Flog.w(TAG, "init context is null");
            return;
        }
        // Stored before the config check, because isTapTapInstalled reads it later.
        mContext = context;
        // SDK logging is switched on only when the "All_" log tag is loggable at DEBUG level.
        boolean isLogEnable = Log.isLoggable("All_", Log.DEBUG);
        Properties prop = KSApiProxy.getAllinProperties();
        String clientId = "";
        String clientToken = "";
        if (prop != null) {
            clientId = prop.getProperty(TAPTAP_CLIENT_ID, "");
            clientToken = prop.getProperty(TAPTAP_CLIENT_TOKEN, "");
        }
        // Both values must be present. If either is missing, init returns with isInitialized still
        // false, so openReview later fails with "taptap sdk init failed".
        if (clientId.isEmpty() || clientToken.isEmpty()) {
            Flog.w(TAG, "init config params is empty, please check......");
            return;
        }
        TapTapSdkOptions options = new TapTapSdkOptions(clientId, clientToken, 0);
        options.setEnableLog(isLogEnable);
        try {
            TapTapSdk.init(context, options);
            this.isInitialized = true;
        } catch (Exception e) {
            this.isInitialized = false;
            Flog.e(TAG, "TapTapSdk init Exception e:" + e);
        }
    }

    @Override
    public void openReview(OnOpenReviewListener listener) {
        if (!isInitialized) {
            handleReviewError(listener, "taptap sdk init failed");
            return;
        }
        openReviewInTapTap(listener);
    }

    /**
     * 在TapTap中打开评价
     */
    private void openReviewInTapTap(OnOpenReviewListener listener) {
        Activity activity = ActivityLifeCycleManager.ins().getMainActivity();
        if (activity == null || activity.isFinishing()) {
            Flog.i(TAG, "openReviewInTapTap main activity is null or is finishing");
            handleReviewError(listener, "main activity is null or is finishing");
            return;
        }
        if (!isTapTapInstalled()) {
            handleReviewError(listener, "TapTap not installed");
            ToastManager.showToast(activity, "请安装TapTap客户端");
            return;
        }
        TapTapAccount currentAccount = TapTapLogin.getCurrentTapAccount();
        // An account that is already signed in skips login, and the review opens at once.
        if (currentAccount != null) {
            openTapTapReviewDirectly(listener);
            return;
        }

        // 未登录时先进行taptap登录
        TapTapLogin.loginWithScopes(activity, new String[]{"basic_info"}, new TapTapCallback<TapTapAccount>() {
            @Override
            public void onSuccess(TapTapAccount tapTapAccount) {
                // The review opens only after login succeeds. onFail and onCancel below report
                // failure to the listener and show a toast instead.
                openTapTapReviewDirectly(listener);
            }

            @Override
            public void onFail(TapTapException e) {
                handleReviewError(listener, "TapTap login failed: " + e.getMessage());
                ToastManager.showToast(activity, "TapTap授权失败，请重试");
            }

            @Override
            public void onCancel() {
                handleReviewError(listener, "TapTap login canceled");
                ToastManager.showToast(activity, "请授权TapTap登录");
            }
        });
    }

    private void openTapTapReviewDirectly(OnOpenReviewListener listener) {
        try {
            // onSuccess is called as soon as openReview returns without throwing. It means the
            // page was asked to open, not that a review was submitted.
            TapTapReview.openReview();
            if (listener != null) {
                listener.onSuccess();
            }
        } catch (Exception e) {
            Flog.e(TAG, "Open TapTap review failed" + e);
            handleReviewError(listener, "open TapTap review failed");
        }
    }

    private boolean isTapTapInstalled() {
        // Detects the TapTap client by its package name, using the mContext that init sets before
        // its config checks.
        return ApkUtil.appInstalled(mContext, "com.taptap");
    }

    /**
     * 处理评价相关错误
     */
    private void handleReviewError(OnOpenReviewListener listener, String error) {
        Flog.w(TAG, error);
        if (listener != null) {
            listener.onFailed(OPEN_TAPTAP_REVIEW_FAILED, error);
        }
    }
}
