/*
 * Completes an operator one-tap login in two stages. It first asks OperatorManager for an operator
 * token, then exchanges that token with a login server chosen by KSApiProxy.isServerSet(): the
 * passport endpoint or the HOST_BLACK_TAG_QUICK_LOGIN endpoint. A token failure is reported and
 * forwarded to the callback without any HTTP call. A successful exchange clears the
 * OperatorManager cache before the callback fires, while result code 100201135 instead clears only
 * the CUCC implementation's cached access code. Every other outcome is sent through
 * KSReport.loginReport under one event name with operator and mobile_login_type fields.
 */
package com.teltatra.sdk.allin.channel.ks.account.oauth.phone.models;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiNetException;
import com.teltatra.sdk.allin.channel.ks.account.beans.BlackTagPhoneQuickLoginResult;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.beans.PassportLoginResultBean;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.contracts.PhoneQuickContract;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.operator.CUCCOperatorImpl;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.operator.OperatorManager;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.operator.interfaces.GetTokenListener;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.operator.interfaces.IOperator;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.operator.model.OperatorAuthInfo;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.operator.model.OperatorType;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.request.PassportAuthLoginRequest;
import com.teltatra.sdk.allin.channel.ks.account.request.BlackTagPhoneQuickLoginRequest;
import com.teltatra.sdk.allin.channel.ks.constants.ConstantHOST;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;
import com.teltatra.sdk.allin.channel.ks.utils.KSReport;

import java.util.HashMap;

/**
 * 运营商一键登录，获取token，完成登录
 **/
public class PhoneQuickModel implements PhoneQuickContract.Model {
    private final static String TAG = "PhoneQuickModel";

    /**
     * 运营商一键登录，获取token，完成登录
     *
     * @param loginType 登录类型
     * @param callback  接口回调
     */
    @Override
    public void phoneQuickLoginByType(LoginType loginType, final PhoneQuickContract.PhoneLoginCallback callback) {
        // The listener receives both the operator type and its auth info; together they decide
        // which request the second stage builds.
        OperatorManager.getInstance().getToken(new GetTokenListener() {
            @Override
            public void onSuccess(OperatorType operatorType, OperatorAuthInfo operatorAuthInfo) {
                // 走新流程
                if (KSApiProxy.isServerSet()) {
                    passportAuthLogin(operatorType, operatorAuthInfo, callback);
                } else {
                    // 走旧流程
                    phoneQuickLogin(operatorType, operatorAuthInfo, callback);
                }
            }

            @Override
            public void onError(OperatorType operatorType, int code, String msg) {
                // The report is made before the callback, so the event is recorded even if the
                // caller's failed handler throws.
                reportTokenFailed(operatorType, code, msg, loginType);
                callback.failed(code, msg);
            }
        });
    }

    /**
     * 走账号中心
     */
    private void passportAuthLogin(final OperatorType operatorType, OperatorAuthInfo operatorAuthInfo, final PhoneQuickContract.PhoneLoginCallback callback) {
        // For CMCC and CUCC only the token is sent; any other operator type falls into the last
        // branch, which also needs the access code.
        String token = operatorAuthInfo.getToken();
        KwaiHttp.KwaiHttpDescriber<PassportLoginResultBean> describer;
        PassportAuthLoginRequest request = KwaiHttp.ins().create(PassportAuthLoginRequest.class);

        // 移动
        if (operatorType == OperatorType.CMCC) {
            describer = request.mobileLogin(ConstantHOST.HOST_PASSPORT, token);
        } else if (operatorType == OperatorType.CUCC) {
            // 联通
            describer = request.unicomLogin(ConstantHOST.HOST_PASSPORT, token);
        } else {
            // 电信
            String accessCode = operatorAuthInfo.getAccessCode();
            describer = request.telecomLogin(ConstantHOST.HOST_PASSPORT, accessCode, token);
        }
        // The numeric operator value is captured once in an effectively final local, because the
        // anonymous subscriber below uses it in every report map.
        int type = operatorType.getValue();
        describer.subscribe(new KwaiHttp.KwaiHttpSubscriber<PassportLoginResultBean>() {
            @Override
            public void onResponse(PassportLoginResultBean resultBean) {
                if (resultBean.isSuccess()) {
                    // 清除本地缓存
                    OperatorManager.getInstance().clearCache();
                    // The passport flow reports success through success2 with the passport token,
                    // whereas the older flow below uses success with the response's JSON string.
                    callback.success2(resultBean.getData().getPassportToken());
                    // 登录成功
                    HashMap<String, Object> param = new HashMap<>();
                    // Success fields: operator is stored as an int, result as the string "1", and
                    // mobile_login_type is a fixed "1" whatever login type started the flow.
                    param.put("operator", type);
                    param.put("result", "1");
                    param.put("mobile_login_type", "1");
                    KSReport.loginReport("allin_sdk_mobile_quick_login_final_result", param);
                } else {
                    int result = resultBean.getResult();
                    // For result code 100201135, only a CUCC implementation has its cached access
                    // code dropped. With any operator the callback then gets an empty message, and
                    // no final_result report is sent for this code.
                    if(result == 100201135){
                        IOperator operator = OperatorManager.getInstance().getOperatorImpl();
                        if(operator instanceof CUCCOperatorImpl) {
                            // 清除本地缓存accessCode；
                            ((CUCCOperatorImpl) operator).clearCacheAccessCode();
                        }
                        callback.failed(resultBean.getResult(),"");
                    }else {
                        // 登录失败
                        HashMap<String, Object> param = new HashMap<>();
                        param.put("operator", type);
                        // The result code is stored as a string, for example 5 becomes "5",
                        // matching the string "1" used on success.
                        param.put("result", "" + resultBean.getResult());
                        param.put("errorMsg", resultBean.getErrorMsg());
                        param.put("mobile_login_type", "1");
                        KSReport.loginReport("allin_sdk_mobile_quick_login_final_result", param);
                        callback.failed(resultBean.getResult(), resultBean.getErrorMsg());
                    }

                }
            }

            @Override
            public void onFailure(KwaiNetException e) {
                // The callback gets the exception's own code and message, while the report below
                // always records KwaiNetException.ERROR_NETWORK with a fixed timeout text,
                // whatever the real failure was.
                callback.failed(e.getErrorCode(), e.getMessage());
                Flog.e(TAG, "phoneQuickLogin onFailure " + e.getErrorCode() + "， msg=" + e.getMessage());

                HashMap<String, Object> param = new HashMap<>();
                param.put("operator", type);
                param.put("result", KwaiNetException.ERROR_NETWORK);
                param.put("errorMsg", "http request time out");
                param.put("mobile_login_type", "1");
                KSReport.loginReport("allin_sdk_mobile_quick_login_final_result", param);
            }
        });
    }

    /**
     * 走黑标
     * 运营商-一键登录,废弃
     */
    @Deprecated
    private void phoneQuickLogin(final OperatorType operatorType, OperatorAuthInfo operatorAuthInfo, final PhoneQuickContract.PhoneLoginCallback callback) {
        // This flow gathers the device id, the passport app id from the current operator
        // implementation's config, the passport SID, the numeric operator type, the token and the
        // access code. It sends them all in one request for every operator type.
        String deviceId = KSApiProxy.getDeviceId();
        String appId = OperatorManager.getInstance().getOperatorImpl().getConfigParam().getPassportAPPID();
        String passportSID = KSApiProxy.getPassportSID();
        final int type = operatorType.getValue();
        String token = operatorAuthInfo.getToken();
        String accessCode = operatorAuthInfo.getAccessCode();
        KwaiHttp.ins().
                create(BlackTagPhoneQuickLoginRequest.class)
                .blackTagPhoneQuickLogin(ConstantHOST.HOST_BLACK_TAG_QUICK_LOGIN, deviceId, appId, passportSID, type, token, accessCode)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<BlackTagPhoneQuickLoginResult>() {
                    @Override
                    public void onResponse(BlackTagPhoneQuickLoginResult result) {
                        if (result.isSuccess()) {
                            // 清除本地缓存
                            OperatorManager.getInstance().clearCache();
                            // Success here hands the callback the JSON string through success(),
                            // not a token through success2().
                            callback.success(result.getJson());
                            // 登录成功
                            HashMap<String, Object> param = new HashMap<>();
                            param.put("operator", type);
                            param.put("result", "1");
                            param.put("mobile_login_type", "1");
                            KSReport.loginReport("allin_sdk_mobile_quick_login_final_result", param);
                        } else {
                            int resultCode = result.getResult();
                            // This is the same special case as in passportAuthLogin: 100201135
                            // clears the CUCC cached access code and fails with an empty message,
                            // without a report.
                            if (resultCode == 100201135) {
                                IOperator operator = OperatorManager.getInstance().getOperatorImpl();
                                if (operator instanceof CUCCOperatorImpl) {
                                    // 清除本地缓存accessCode；
                                    ((CUCCOperatorImpl) operator).clearCacheAccessCode();
                                }
                                callback.failed(result.getResult(), "");
                            } else {
                                // 登录失败
                                HashMap<String, Object> param = new HashMap<>();
                                param.put("operator", type);
                                param.put("result", "" + result.getResult());
                                param.put("errorMsg", result.getErrorMsg());
                                param.put("mobile_login_type", "1");
                                KSReport.loginReport("allin_sdk_mobile_quick_login_final_result", param);
                                callback.failed(result.getResult(), result.getErrorMsg());
                            }
                        }
                    }

                    @Override
                    public void onFailure(KwaiNetException e) {
                        callback.failed(e.getErrorCode(), e.getMessage());
                        Flog.e(TAG, "phoneQuickLogin onFailure " + e.getErrorCode() + "， msg=" + e.getMessage());

                        HashMap<String, Object> param = new HashMap<>();
                        param.put("operator", type);
                        param.put("result", KwaiNetException.ERROR_NETWORK);
                        param.put("errorMsg", "http request time out");
                        param.put("mobile_login_type", "1");
                        KSReport.loginReport("allin_sdk_mobile_quick_login_final_result", param);
                    }
                });
    }

    /**
     * 获取 token 失败
     */
    private void reportTokenFailed(OperatorType operatorType, final int code, final String msg, LoginType loginType) {
        // Builds the failure event for token acquisition. The operator field is left out when the
        // type is null, and here it is stored as a string, unlike the int used in the login
        // reports.
        Flog.e(TAG, " getTokenFailed " + code + "  " + msg);
        HashMap<String, Object> param = new HashMap<>();
        if (operatorType != null) {
            param.put("operator", "" + operatorType.getValue());
        }
        param.put("result", "" + code);
        param.put("errorMsg", msg);
        // mobile_login_type is "1" only for BLACK_TAG_QUICK_LOGIN or PHONE_QUICK_CLICK; any other
        // LoginType, null included, gives "0".
        param.put("mobile_login_type", (loginType == LoginType.BLACK_TAG_QUICK_LOGIN ||
                loginType == LoginType.PHONE_QUICK_CLICK) ? "1" : "0");
        KSReport.loginReport("allin_sdk_mobile_quick_login_final_result", param);
    }
}
