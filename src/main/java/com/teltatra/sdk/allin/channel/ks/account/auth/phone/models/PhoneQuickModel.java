/*
 * Runs operator one-tap login in two steps. OperatorManager first obtains an operator token, then
 * passportAuthLogin exchanges it with the passport server for a passport token. The passport
 * endpoint is chosen by operator type. Every passport outcome is reported to KSReport under one
 * event, except the expired-accessCode result, which instead clears the cached CUCC accessCode. On
 * success the operator cache is cleared before the callback runs.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.phone.models;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiNetException;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.beans.PassportLoginResultBean;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.contracts.PhoneQuickContract;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.CUCCOperatorImpl;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.OperatorManager;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.interfaces.GetTokenListener;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.interfaces.IOperator;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.model.OperatorAuthInfo;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.model.OperatorType;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.request.OperatorAuthLoginRequest;
import com.teltatra.sdk.allin.channel.ks.constants.ConstantHOST;
import com.teltatra.sdk.allin.channel.ks.utils.KSReport;

import java.util.HashMap;

/**
 * 运营商一键登录：先向运营商取 token，再到账号中心换 passportToken。
 * failed(..., false) means the operator step failed (the caller falls back to SMS login);
 * failed(..., true) means the passport server refused or could not be reached.
 */
public class PhoneQuickModel implements PhoneQuickContract.Model {
    private static final String TAG = "PhoneQuickModel";

    @Override
    public void phoneQuickLogin(PhoneQuickContract.PhoneLoginCallback callback) {
        OperatorManager.getInstance().getToken(new GetTokenListener() {
            @Override
            public void onSuccess(OperatorType type, OperatorAuthInfo info) {
                passportAuthLogin(type, info, callback);
            }

            @Override
            public void onError(OperatorType type, int errorCode, String msg) {
                Flog.e(TAG, "getToken failed " + msg + "[" + errorCode + "]");
                // Operator errors are only logged; no final-result report is sent for them.
                callback.failed(errorCode, msg, false);
            }
        });
    }

    private void passportAuthLogin(OperatorType operatorType, OperatorAuthInfo info, PhoneQuickContract.PhoneLoginCallback callback) {
        OperatorAuthLoginRequest request = KwaiHttp.ins().create(OperatorAuthLoginRequest.class);
        KwaiHttp.KwaiHttpDescriber<PassportLoginResultBean> describer;
        // CMCC and CUCC send only the token, while every other type, not just telecom, goes to
        // telecomLogin with both the accessCode and the token.
        if (operatorType == OperatorType.CMCC) {
            describer = request.mobileLogin(ConstantHOST.HOST_PASSPORT, info.getToken());
        } else if (operatorType == OperatorType.CUCC) {
            // 联通的 token 即 accessCode
            describer = request.unicomLogin(ConstantHOST.HOST_PASSPORT, info.getToken());
        } else {
            describer = request.telecomLogin(ConstantHOST.HOST_PASSPORT, info.getAccessCode(), info.getToken());
        }
        // The numeric operator value is read once and reused in every report sent by the
        // subscriber.
        int type = operatorType.getValue();
        describer.subscribe(new KwaiHttp.KwaiHttpSubscriber<PassportLoginResultBean>() {
            @Override
            public void onResponse(PassportLoginResultBean resultBean) {
                if (resultBean.isSuccess()) {
                    // Cleared only on success; on failure the cached operator data stays, except
                    // for the CUCC accessCode case below.
                    OperatorManager.getInstance().clearCache();
                    // Result "1" with no errorMsg marks success in the report.
                    reportFinalResult(type, "1", null);
                    callback.success(resultBean.getData().getPassportToken());
                    return;
                }
                // This branch skips reportFinalResult, so this failure sends no final-result
                // event.
                if (resultBean.getResult() == 100201135) {
                    // 联通 accessCode 已失效，清除缓存
                    IOperator operator = OperatorManager.getInstance().getOperatorImpl();
                    // Only the CUCC implementation has a cached accessCode to clear; for any other
                    // operator, this result simply fails.
                    if (operator instanceof CUCCOperatorImpl) {
                        ((CUCCOperatorImpl) operator).clearCacheAccessCode();
                    }
                } else {
                    reportFinalResult(type, "" + resultBean.getResult(), resultBean.getErrorMsg());
                }
                // Every passport refusal, including the expired accessCode, reaches the caller
                // with true.
                callback.failed(resultBean.getResult(), resultBean.getErrorMsg(), true);
            }

            @Override
            public void onFailure(KwaiNetException e) {
                // Network failures are reported with the exception's code as the result text.
                reportFinalResult(type, "" + e.getErrorCode(), e.getMessage());
                callback.failed(e.getErrorCode(), e.getMessage(), true);
            }
        });
    }

    /**
     * result is sent as text: "1" on success, otherwise the server or network code written out,
     * e.g. code 500 becomes "500".
     */
    private void reportFinalResult(int operator, String result, String errorMsg) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("operator", operator);
        param.put("result", result);
        // When errorMsg is null the key is left out entirely, so the success report has no
        // errorMsg entry.
        if (errorMsg != null) {
            param.put("errorMsg", errorMsg);
        }
        // mobile_login_type is always "1" in this quick-login flow.
        param.put("mobile_login_type", "1");
        KSReport.loginReport("allin_sdk_mobile_quick_login_final_result", param);
    }
}
