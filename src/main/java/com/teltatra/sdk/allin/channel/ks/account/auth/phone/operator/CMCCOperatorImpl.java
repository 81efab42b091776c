/*
 * Implements the operator interface on top of the AuthnHelper single sign-on SDK. init stores the
 * context and parameters and gets the helper. preloadingPhoneNumber asks the SDK for phone info
 * and caches the masked number it returns, and getToken runs a login auth call and passes the
 * token to a GetTokenListener. init must run first: preloading is skipped while the helper is
 * null, and getToken relies on the stored parameters. Each SDK reply is a JSONObject, and a
 * resultCode of 103000 is the only value treated as success.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator;

import android.content.Context;
import android.text.TextUtils;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;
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
 * Description: 中国移动运营商认证接口
 */
public class CMCCOperatorImpl implements IOperator {

    private static final String TAG = "CMCCOperatorImpl";

    private Context mContext;
    private OperatorParam mParam;
    private AuthnHelper mAuthnHelper;

    /**
     * 缓存的脱敏的手机号码
     */
    private String mCacheFakeMobile;

    /**
     * 取号失败，重试
     */
    private static final int RETRY_MAX_NUMBER = 1;
    /**
     * Counts preload retries. Nothing in this class resets it, so over the instance's life at most
     * RETRY_MAX_NUMBER (one) extra getPhoneInfo call is made.
     */
    private int mRetryNumber = 0;

    @Override
    public void init(Context context, OperatorParam param) {
        mContext = context;
        mParam = param;
        mAuthnHelper = AuthnHelper.getInstance(context);
    }

    @Override
    public void preloadingPhoneNumber() {
        // Guards calls made before init, which is the only place the helper is assigned.
        if (mAuthnHelper == null) {
            return;
        }
        Flog.d(TAG, "preloadingPhoneNumber start");
        mAuthnHelper.getPhoneInfo(mParam.getAppId(), mParam.getAppKey(), new TokenListener() {
            @Override
            public void onGetTokenComplete(JSONObject jsonObject) {
                if (jsonObject == null) {
                    // A null reply is reported but not retried.
                    OperatorReportUtil.reportQuickLoginOperatorResult(OperatorErrorCode.ERROR_CODE_RESPONSE_IS_NULL, "json data is null");
                    return;
                }

                Flog.d(TAG, "getPhoneNumber jsonObject=" + jsonObject);
                int resultCode = jsonObject.optInt("resultCode");
                String desc = jsonObject.optString("desc");
                // Every non-null reply is reported with its raw code and description, whether it
                // succeeded or not.
                OperatorReportUtil.reportQuickLoginOperatorResult(resultCode, desc);

                if (resultCode == 103000) {
                    // Caches the masked number that getPhoneNumber later returns; a missing field
                    // gives an empty string.
                    mCacheFakeMobile = jsonObject.optString("securityphone");
                } else {
                    if (mRetryNumber < RETRY_MAX_NUMBER) {
                        Flog.d(TAG, "getPhoneInfo failed try again");
                        mRetryNumber++;
                        // Re-enters the whole preload. If the first try fails and the retry fails
                        // too, mRetryNumber ends at 1 and no number is cached.
                        preloadingPhoneNumber();
                    }
                }
            }
        });
    }

    @Override
    public OperatorType getType() {
        return OperatorType.CMCC;
    }

    /**
     * The body is empty because this operator caches no token, and the masked number stays cached.
     */
    @Override
    public void clearCache() {

    }

    @Override
    public String getPhoneNumber() {
        Flog.d(TAG, "call getPhoneNumber start");
        // Returns null until a preload succeeds; this method does not start a preload itself.
        return mCacheFakeMobile;
    }

    @Override
    public void getToken(final GetTokenListener listener) {
        // Invalid setup goes to the listener as ERROR_CODE_PARAM_INVALID and is logged with
        // whichever of context, app id or app key is missing; no SDK call is made.
        if (mContext == null || mParam == null || mParam.isInvalid()) {
            if (listener != null) {
                listener.onError(getType(), OperatorErrorCode.ERROR_CODE_PARAM_INVALID, LanguageUtil.getString(mContext, "allin_teltatra_kssdk_pwfree_param_invalid"));
            }
            Flog.v(TAG, " getPhoneInfo error " + ((mContext == null) ? "activity is null" : "") + " "
                    + ((mParam != null && !TextUtils.isEmpty(mParam.getAppId())) ? "" : "  appid is null ") + ""
                    + ((mParam != null && !TextUtils.isEmpty(mParam.getAppKey())) ? "" : " appkey is null ")
            );
            return;
        }
        TokenListener tokenListener = new TokenListener() {
            @Override
            public void onGetTokenComplete(JSONObject jsonObject) {
                if (listener != null) {
                    // Unlike the preload path, replies here are not reported, and with a null
                    // listener the SDK reply is dropped.
                    if (jsonObject != null) {
                        int resultCode = jsonObject.optInt("resultCode");
                        String desc = jsonObject.optString("desc");
                        if (resultCode == 103000) {
                            // 正常流程，获取token
                            String token = jsonObject.optString("token");
                            listener.onSuccess(getType(), new OperatorAuthInfo(token));
                        } else {
                            // Any other code becomes ERROR_CODE_PWFREE_LOGIN_FAILED, and
                            // toErrorMsg folds the SDK's own code and desc into the message.
                            listener.onError(getType(), OperatorErrorCode.ERROR_CODE_PWFREE_LOGIN_FAILED, OperatorErrorCode.toErrorMsg(resultCode, desc));
                        }
                    } else {
                        listener.onError(getType(), OperatorErrorCode.ERROR_CODE_RESPONSE_IS_NULL, LanguageUtil.getString(mContext, "allin_teltatra_kssdk_pwfree_reponse_is_null"));
                    }
                }
            }
        };
        // Each call starts a fresh login auth; no token is cached between calls.
        mAuthnHelper.loginAuth(mParam.getAppId(), mParam.getAppKey(), tokenListener);
    }

    @Override
    public OperatorParam getConfigParam() {
        return mParam;
    }
}
