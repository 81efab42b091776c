/*
 * Implements the operator interface on top of SDKManager, UiOauthManager and OauthManager. init
 * starts the SDK, preloadingPhoneNumber runs a login that yields both a masked number and an
 * access code, and getToken hands out that access code. The access code is shared state: the
 * preload fills mCacheAccessCode, and getToken returns it without a request while it is non-empty.
 * getToken fetches a new code through getAuthoriseCode only when the cached one is empty, and
 * clearCache or clearCacheAccessCode empties it. Both requests pass TIME_OUT and answer through
 * CallBack onSuccess or onFailed.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator;

import android.content.Context;
import android.text.TextUtils;

import com.sdk.base.api.CallBack;
import com.sdk.base.module.manager.SDKManager;
import com.sdk.mobile.manager.login.cucc.UiOauthManager;
import com.sdk.mobile.manager.oauth.cucc.OauthManager;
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
 * Description: 中国联通运营商认证接口
 */
public class CUCCOperatorImpl implements IOperator {

    private static final String TAG = "CUCCOperatorImpl";

    private Context mContext;
    private OperatorParam mOperatorParam;

    /**
     * 请求超时时间
     */
    private static final int TIME_OUT = 10000;
    /**
     * 缓存的脱敏的手机号码
     */
    private String mCacheFakeMobile;
    /**
     * 缓存的取号凭证
     */
    private String mCacheAccessCode;

    /**
     * 预取号失败，重试
     */
    private static final int RETRY_MAX_NUMBER = 1;
    /**
     * Counts preload retries. Nothing in this class resets it, so over the instance's life at most
     * one retry is made.
     */
    private int mRetryNumber = 0;

    @Override
    public void init(Context context, OperatorParam param) {
        mContext = context;
        mOperatorParam = param;
        // A null parameter object skips SDK initialisation; whether the parameters are valid is
        // checked only later, in getToken.
        if (mOperatorParam == null) {
            return;
        }
        SDKManager.init(context, param.getAppId(), mOperatorParam.getAppKey());
        SDKManager.setUseCache(false);
    }

    @Override
    public OperatorType getType() {
        return OperatorType.CUCC;
    }

    @Override
    public void preloadingPhoneNumber() {
        Flog.d(TAG, "preloadingPhoneNumber start");
        // Uses the stored context even if init returned early.
        UiOauthManager.getInstance(mContext).login(TIME_OUT, new CallBack<Object>() {
            @Override
            public void onSuccess(int code, String data, int reqCode, Object response, String msgId) {
                Flog.d(TAG, "getPhoneNumber onSuccess code=" + code + ", msg=" + data + ", status=" + reqCode + ", seq=" + msgId);
                OperatorReportUtil.reportQuickLoginOperatorResult(code, data);
                // An onSuccess with a non-zero code is treated as a failure and retried just like
                // onFailed.
                if (code != 0) {
                    retryLoadPhoneNumber();
                    return;
                }

                //code=0表示预登录成功，response中包含fakeMobile和accessCode
                try {
                    // The response is parsed from its toString form; a parse error is only logged,
                    // with no retry and nothing cached.
                    JSONObject object = new JSONObject(response.toString());
                    mCacheFakeMobile = object.optString("fakeMobile");
                    // Caching the access code here lets a later getToken return at once without
                    // calling the SDK.
                    mCacheAccessCode = object.optString("accessCode");
                } catch (Exception e) {
                    Flog.d(TAG, "getPhoneNumber onSuccess Exception:" + e);
                }
            }

            @Override
            public void onFailed(int code, int reqCode, String data, String msgId) {
                Flog.d(TAG, "getPhoneNumber onFailed code=" + code + ", msg=" + data + ", status=" + reqCode + ", seq=" + msgId);
                OperatorReportUtil.reportQuickLoginOperatorResult(code, data);
                // Every SDK failure is reported before the retry.
                retryLoadPhoneNumber();
            }
        });
    }

    private void retryLoadPhoneNumber() {
        // Both failure paths share this counter. For example, an onFailed followed by a non-zero
        // onSuccess on the retry ends with the counter at 1 and no number cached.
        if (mRetryNumber < RETRY_MAX_NUMBER) {
            Flog.d(TAG, "login failed try again");
            mRetryNumber++;
            preloadingPhoneNumber();
        }
    }

    @Override
    public void clearCache() {
        // Only the access code is dropped; the masked number stays for getPhoneNumber.
        clearCacheAccessCode();
    }

    @Override
    public String getPhoneNumber() {
        Flog.d(TAG, "call getPhoneNumber start");
        return mCacheFakeMobile;
    }

    @Override
    public void getToken(final GetTokenListener listener) {
        if (mContext == null || mOperatorParam == null || mOperatorParam.isInvalid()) {
            if (listener != null) {
                listener.onError(getType(), OperatorErrorCode.ERROR_CODE_PARAM_INVALID, LanguageUtil.getString(mContext, "allin_teltatra_kssdk_pwfree_param_invalid"));
            }
            Flog.v(TAG, " getToken error " + ((mContext == null) ? "activity is null" : "") + " "
                    + ((mOperatorParam != null && !TextUtils.isEmpty(mOperatorParam.getAppId())) ? "" : "  appid is null ") + ""
                    + ((mOperatorParam != null && !TextUtils.isEmpty(mOperatorParam.getAppKey())) ? "" : " appkey is null ")
            );
            return;
        }
        // A code cached by the preload or an earlier getToken is returned without contacting the
        // SDK, so callers who want a fresh code must call clearCache first.
        if (!TextUtils.isEmpty(mCacheAccessCode)) {
            if (listener != null) {
                Flog.d(TAG, "getToken onSuccess is cache");
                listener.onSuccess(getType(), new OperatorAuthInfo(mCacheAccessCode));
            }
            return;
        }
        OauthManager.getInstance(mContext).getAuthoriseCode(TIME_OUT, new CallBack<Object>() {
            @Override
            public void onSuccess(int code, String data, int reqCode, Object response, String msgId) {
                Flog.d(TAG, "getAuthoriseCode onSuccess code=" + code + ", msg=" + data + ", status=" + reqCode + ", seq=" + msgId);
                if (code == 0) {
                    try {
                        JSONObject object = new JSONObject(response.toString());
                        // Cached so the next getToken reuses it. A missing field caches an empty
                        // string, which the isEmpty check above treats as no cache.
                        mCacheAccessCode = object.optString("accessCode");
                        if (listener != null) {
                            listener.onSuccess(getType(), new OperatorAuthInfo(mCacheAccessCode));
                        }
                    } catch (Exception e) {
                        Flog.d(TAG, "getAuthoriseCode onSuccess Exception:" + e.toString());
                        if (listener != null) {
                            // Parse failures reach the listener as ERROR_CODE_EXCEPTION with an
                            // empty message.
                            listener.onError(getType(), OperatorErrorCode.ERROR_CODE_EXCEPTION, "");
                        }
                    }
                    return;
                }
                if (listener != null) {
                    // The SDK code becomes the error code, while the message is built from reqCode
                    // and data.
                    listener.onError(getType(), code, OperatorErrorCode.toErrorMsg(reqCode, data));
                }
            }

            @Override
            public void onFailed(int code, int reqCode, String data, String msgId) {
                Flog.d(TAG, "getAuthoriseCode onFailed code=" + code + ", msg=" + data + ", status=" + reqCode + ", seq=" + msgId);
                if (listener != null) {
                    listener.onError(getType(), code, OperatorErrorCode.toErrorMsg(reqCode, data));
                }
            }
        });
    }

    @Override
    public OperatorParam getConfigParam() {
        return mOperatorParam;
    }

    /**
     * clearCache calls this; it makes the next getToken request a new code.
     */
    public void clearCacheAccessCode() {
        this.mCacheAccessCode = null;
    }
}
