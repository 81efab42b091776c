/*
 * Implements the operator interface on top of the CtAuth SDK, where the preload and the token
 * request both go through the same requestPreLogin call. preloadingPhoneNumber checks that mobile
 * data is on, then caches the masked number and an OperatorAuthInfo built from gwAuth, accessCode
 * and a lifetime. getToken reuses that cached info while it has not expired and otherwise requests
 * it again, caching the new result. The SDK is initialised only when init receives valid
 * parameters. clearCache drops only the cached auth info, so the next getToken goes back to the
 * SDK.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator;

import android.content.Context;
import android.text.TextUtils;

import cn.com.chinatelecom.account.api.CtAuth;
import cn.com.chinatelecom.account.api.ResultListener;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.res.LanguageUtil;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.interfaces.GetTokenListener;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.interfaces.IOperator;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.model.OperatorAuthInfo;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.model.OperatorErrorCode;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.model.OperatorParam;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.model.OperatorType;

import org.json.JSONObject;

/**
 * Description: 中国电信运营商认证接口
 */
public class CTCCOperatorImpl implements IOperator {

    private static final String TAG = "CTCCOperatorImpl";

    private Context mContext;
    private OperatorParam mOperatorParam;

    /**
     * 缓存的脱敏的手机号码
     */
    private String mCacheFakeMobile;

    /**
     * 预取号失败，重试
     */
    private static final int RETRY_MAX_NUMBER = 1;
    /**
     * Counts preload retries. Nothing in this class resets it, so over the instance's life at most
     * one extra requestPreLogin is made by the preload path.
     */
    private int mRetryNumber = 0;

    /**
     * 是否已经释放
     */
    private boolean mHasRelease;

    /**
     * 缓存的认证信息
     */
    private OperatorAuthInfo operatorAuthInfo = null;

    @Override
    public void init(Context context, OperatorParam param) {
        mContext = context;
        mOperatorParam = param;
        // Null or invalid parameters leave the SDK uninitialised, but the context and parameters
        // are still stored so getToken can report the problem later.
        if (mOperatorParam == null || mOperatorParam.isInvalid()) {
            return;
        }
        CtAuth.getInstance().init(mContext, mOperatorParam.getAppId(), mOperatorParam.getAppKey(), null);
    }

    @Override
    public OperatorType getType() {
        return OperatorType.CTCC;
    }

    @Override
    public OperatorParam getConfigParam() {
        return mOperatorParam;
    }

    @Override
    public void preloadingPhoneNumber() {
        // Without mobile data no pre-login is attempted: the ERROR_CODE_MOBILE_UNABLE result is
        // reported with a fixed message and no retry is scheduled.
        if (!CtAuth.getInstance().isMobileDataEnabled()) {
            OperatorReportUtil.reportQuickLoginOperatorResult(OperatorErrorCode.ERROR_CODE_MOBILE_UNABLE, "\u79fb\u52a8\u6d41\u91cf\u672a\u5f00\u542f");
            return;
        }
        requestPreLogin();
    }

    private void requestPreLogin() {
        Flog.d(TAG, "requestPreLogin start");
        CtAuth.getInstance().requestPreLogin(null, new ResultListener() {
            @Override
            public void onResult(String json) {
                try {
                    Flog.d(TAG, "getPhoneNumber onResult");
                    JSONObject object = new JSONObject(json);
                    // A missing result field reads as -1 and a missing msg as empty, so a reply
                    // without them counts as a failure.
                    int result = object.optInt("result", -1);
                    String msg = object.optString("msg", "");
                    OperatorReportUtil.reportQuickLoginOperatorResult(result, msg);
                    JSONObject data = object.optJSONObject("data");// 返回data为Json
                    // Success needs both result 0 and a data object; if either is missing, the
                    // retry branch runs.
                    if (result == 0 && data != null) {
                        //获取号码的accessCode
                        String accessCode = data.optString("accessCode", "");
                        //网关认证信息
                        String gwAuth = data.optString("gwAuth", "");

                        // 运营商类型
                        String operatorType = data.optString("operatorType", "");
                        //脱敏的手机号码
                        mCacheFakeMobile = data.optString("number", "");
                        //accessCode的生命周期
                        int expiredTime = data.optInt("expiredTime", 3600);
                        // Builds the auth info from gwAuth and accessCode, each empty when absent.
                        // expiredTime falls back to 3600 when the reply omits it and is attached
                        // so getToken can test isDataExpired on the cached copy.
                        operatorAuthInfo = new OperatorAuthInfo(gwAuth, accessCode);
                        operatorAuthInfo.setExpiredTime(expiredTime);
                    } else {
                        if (mRetryNumber < RETRY_MAX_NUMBER) {
                            Flog.d(TAG, "requestPreLogin failed try again");
                            mRetryNumber++;
                            // Retries call requestPreLogin directly, so they skip the mobile-data
                            // check.
                            requestPreLogin();
                        }
                    }
                } catch (Exception e) {
                    // An unparsable reply is only logged: there is no retry and no cache update.
                    Flog.d(TAG, "getPhoneNumber Exception:" + e);
                }
            }
        });
    }

    @Override
    public void clearCache() {
        // Keeps mCacheFakeMobile, so getPhoneNumber still answers after the auth info is dropped.
        operatorAuthInfo = null;
    }

    @Override
    public String getPhoneNumber() {
        Flog.d(TAG, "call getPhoneNumber start");
        return mCacheFakeMobile;
    }

    @Override
    public void getToken(final GetTokenListener listener) {
        // Checked first, so a released instance answers with ERROR_CODE_HAS_RELEASE before the
        // parameter checks; the error reaches the listener only when a context is present.
        if (mHasRelease) {
            if (listener != null && mContext != null) {
                listener.onError(getType(), OperatorErrorCode.ERROR_CODE_HAS_RELEASE, LanguageUtil.getString(mContext, "allin_teltatra_kssdk_pwfree_has_release"));
            }
            return;
        }
        if (mContext == null || mOperatorParam == null || mOperatorParam.isInvalid()) {
            if (listener != null) {
                listener.onError(getType(), OperatorErrorCode.ERROR_CODE_PARAM_INVALID, LanguageUtil.getString(mContext, "allin_teltatra_kssdk_pwfree_param_invalid"));
            }
            Flog.v(TAG, " getPhoneInfo error " + ((mContext == null) ? "activity is null" : "") + " "
                    + ((mOperatorParam != null && !TextUtils.isEmpty(mOperatorParam.getAppId())) ? "" : "  appid is null ") + ""
                    + ((mOperatorParam != null && !TextUtils.isEmpty(mOperatorParam.getAppKey())) ? "" : " appkey is null ")
            );
            return;
        }
        // Serves the cached auth info while it has not expired. Because the listener check is part
        // of the condition, a null listener skips this branch and still triggers a fresh request
        // that refreshes the cache.
        if (operatorAuthInfo != null && !operatorAuthInfo.isDataExpired() && listener != null) {
            listener.onSuccess(getType(), operatorAuthInfo);
            return;
        }
        CtAuth.getInstance().requestPreLogin(null, new ResultListener() {
            @Override
            public void onResult(String json) {
                // Replies that arrive after release are dropped without notifying the listener.
                if (mHasRelease) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(json);
                    int result = object.optInt("result", -1);
                    String msg = object.optString("msg", "");
                    JSONObject data = object.optJSONObject("data");// 返回data为Json
                    if (result == 0 && data != null) {
                        //获取号码的accessCode
                        String accessCode = data.optString("accessCode", "");
                        //网关认证信息
                        String gwAuth = data.optString("gwAuth", "");

                        // 运营商类型
                        String operatorType = data.optString("operatorType", "");
                        //脱敏的手机号码
                        String number = data.optString("number", "");
                        //accessCode的生命周期
                        int expiredTime = data.optInt("expiredTime", 3600);
                        // Replaces the cached auth info; unlike the preload path, the masked
                        // number goes only into a local, and mCacheFakeMobile keeps its earlier
                        // value.
                        operatorAuthInfo = new OperatorAuthInfo(gwAuth, accessCode);
                        operatorAuthInfo.setExpiredTime(expiredTime);
                        if (listener != null) {
                            listener.onSuccess(getType(), operatorAuthInfo);
                        }
                    } else {
                        if (listener != null) {
                            // The SDK's raw result is passed as the error code, not an
                            // OperatorErrorCode constant.
                            listener.onError(getType(), result, OperatorErrorCode.toErrorMsg(result, msg));
                        }
                    }
                } catch (Exception e) {
                    Flog.d(TAG, "requestPreLogin Exception:" + e);
                    if (listener != null) {
                        // Parse failures reach the listener as code 0 with an empty message.
                        listener.onError(getType(), 0, "");
                    }
                }
            }
        });
    }
}
