/*
 * Handles the SMS step of phone login: resending a verification code and then checking the entered
 * code. Each is routed by KSApiProxy.isServerSet() to either the passport endpoints or the
 * HOST_BLACK_TAG_QUICK_LOGIN endpoints. On the passport route, a check with isBind set first
 * fetches a passport uid and token from ConstantHOST.HOST. It then binds the phone to that
 * account, or falls back to a plain SMS-code login when either value is missing. When the callback
 * is non-null, each path ends with a single callback call carrying a token, a fixed marker string,
 * or a result code and message.
 */
package com.teltatra.sdk.allin.channel.ks.account.oauth.phone.models;

import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiNetException;
import com.teltatra.sdk.allin.channel.ks.account.beans.BlackTagSMSCodeLogin;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.beans.BaseResultBean;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.beans.BlackTagSMSCodeResult;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.beans.PassportLoginResultBean;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.contracts.SmsCaptchaContract;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.request.PassportVerificationCodeRequest;
import com.teltatra.sdk.allin.channel.ks.account.request.BlackTagSMSCodeLoginRequest;
import com.teltatra.sdk.allin.channel.ks.account.request.BlackTagSMSCodeRequest;
import com.teltatra.sdk.allin.channel.ks.constants.ConstantHOST;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;

import org.json.JSONObject;

/**
 * 请求短信验证码,验证码验证,绑定手机号码,登录
 **/
public class SmsCaptchaModel implements SmsCaptchaContract.Model {
    private static final String TAG = "InputPhoneModel";

    /**
     * 请求短信验证码
     *
     * @param phone    手机号码
     * @param callback 接口回调
     */
    @Override
    public void resendSmsCodeByType(String phone, final SmsCaptchaContract.SendCodeCallback callback) {
        // The same routing test as in verificationCode below; it is evaluated on each call.
        if(KSApiProxy.isServerSet()){
            sendPassportSmsCode(phone,callback);
        }else {
            sendBlackTagSmsCode(phone,callback);
        }
    }

    /**
     * 账号中心-请求短信验证码
     */
    private void sendPassportSmsCode(final String phone, final SmsCaptchaContract.SendCodeCallback callback){
        // Matches the passport send in InputPhoneModel, except that it reports to
        // SmsCaptchaContract's callback type.
        KwaiHttp.ins()
                .create(PassportVerificationCodeRequest.class)
                .sendCode(ConstantHOST.HOST_PASSPORT, "+86", phone, KSApiProxy.getSMSType())
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<BaseResultBean>() {
                    @Override
                    public void onResponse(BaseResultBean resultBean) {
                        // Both send paths accept a null callback and then simply ignore the
                        // outcome.
                        if (callback == null) {
                            return;
                        }
                        if (resultBean.isSuccess()) {
                            callback.success();
                        } else {
                            callback.failed(resultBean.getResult(), resultBean.getErrorMsg());
                        }
                    }

                    @Override
                    public void onFailure(KwaiNetException e) {
                        if (callback != null) {
                            callback.failed(e.getErrorCode(), e.getMessage());
                        }
                    }
                });
    }

    /**
     * 请求短信验证码，黑标
     * 废弃
     */
    @Deprecated
    private void sendBlackTagSmsCode(final String phone, final SmsCaptchaContract.SendCodeCallback callback) {
        // Adds the device id and the passport SID to the number, the SMS type and the "+86"
        // prefix.
        KwaiHttp.ins()
                .create(BlackTagSMSCodeRequest.class)
                .requestSMSCode(ConstantHOST.HOST_BLACK_TAG_QUICK_LOGIN, KSApiProxy.getDeviceId(), KSApiProxy.getPassportSID(), KSApiProxy.getSMSType(), phone, "+86")
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<BlackTagSMSCodeResult>() {
                    @Override
                    public void onResponse(BlackTagSMSCodeResult result) {
                        if (callback == null) {
                            return;
                        }
                        if (result.isSuccess()) {
                            callback.success();
                        } else {
                            callback.failed(result.getResult(), result.getError_msg());
                        }
                    }

                    @Override
                    public void onFailure(KwaiNetException e) {
                        if (callback != null) {
                            callback.failed(e.getErrorCode(), e.getMessage());
                        }
                    }
                });
    }


    /**
     * 验证码验证
     *
     * @param phone    手机号码
     * @param code     验证码
     * @param isBind   是否绑定手机号码
     * @param callback 接口回调
     */
    @Override
    public void verificationCode(String phone, String code, boolean isBind, final SmsCaptchaContract.VerificationCallback callback) {
        //是否走新流程,走账号中心
        if(KSApiProxy.isServerSet()){
            // isBind matters only on the passport route; the BlackTag route below ignores it and
            // always logs in with the SMS code.
            if (isBind) {
                // With binding requested, getPassportToken decides between bind and login from the
                // server's answer.
                getPassportToken(phone, code, callback);
            } else {
                //通过账号中心完成快速登录
                loginPassportBySmsCode(phone, code, callback);
            }
        }else {
            //黑标
            requestSMSCodeLogin(phone, code, callback);
        }
    }

    /**
     * 获取账号中心PassportToken，如果有走绑定接口，无则走登录接口
     */
    private void getPassportToken(final String phone, final String code, final SmsCaptchaContract.VerificationCallback callback) {
        // This request goes to ConstantHOST.HOST rather than HOST_PASSPORT and carries no phone or
        // code; those are held in the closure only for the follow-up call.
        KwaiHttp.ins()
                .create(PassportVerificationCodeRequest.class)
                .getPassportToken(ConstantHOST.HOST)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<BaseResultBean>() {
                    @Override
                    public void onResponse(BaseResultBean resultBean) {
                        if (resultBean.isSuccess()) {
                            // Here getData() yields a raw JSONObject, so the two fields are read
                            // by key, unlike PassportLoginResultBean, which offers
                            // getPassportToken().
                            JSONObject data = resultBean.getData();
                            // Both values default to "", so a null data object or a missing key
                            // leads to the login branch below instead of a bind with empty
                            // credentials.
                            String passportUid = "";
                            if (data != null) {
                                passportUid = data.optString("passportUid", "");
                            }
                            String passportToken = "";
                            if (data != null) {
                                passportToken = data.optString("passportToken", "");
                            }
                            // 未获取到passportToken或passportUid 走 登录
                            if (TextUtils.isEmpty(passportUid) || TextUtils.isEmpty(passportToken)) {
                                //通过账号中心完成快速登录
                                loginPassportBySmsCode(phone, code, callback);
                            } else {
                                // 获取到passportToken和passportUid，走绑定
                                bindPassportBySmsCode(phone, code, passportUid, passportToken, callback);
                            }
                        } else {
                            // A failed lookup ends the flow here; neither bind nor login is
                            // attempted.
                            if (callback != null) {
                                callback.failed(resultBean.getResult(), resultBean.getErrorMsg());
                            }
                        }
                    }

                    @Override
                    public void onFailure(KwaiNetException e) {
                        if (callback != null) {
                            callback.failed(e.getErrorCode(), e.getMessage());
                        }
                    }
                });
    }

    /**
     * 绑定手机号码
     */
    private void bindPassportBySmsCode(String phone, String code, String passportUid, String passportToken, final SmsCaptchaContract.VerificationCallback callback) {
        KwaiHttp.ins().create(PassportVerificationCodeRequest.class)
                .phoneBindPassport(ConstantHOST.HOST_PASSPORT, passportUid, passportToken, "+86", phone, code)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject resultJSON) {
                        // The response is logged before the null-callback check, so it is logged
                        // even when no callback is given.
                        Flog.d(TAG, "bindPassportBySmsCode result=" + resultJSON.toString());
                        if (callback == null) {
                            return;
                        }
                        // optInt gives 0 when "result" is absent, so a body without that key
                        // counts as a failure, and the message falls back to the built-in text
                        // when error_msg is missing.
                        int result = resultJSON.optInt("result");
                        String errorMsg = resultJSON.optString("error_msg", "绑定手机号接口调用失败");
                        //绑定结果 1：绑定成功
                        if (result == 1) {
                            // A bind reports the fixed string "phoneBindPassportSuccess" through
                            // success(String), whereas the login path passes the passport token
                            // through the same method.
                            callback.success("phoneBindPassportSuccess");
                        } else {
                            callback.failed(result, errorMsg);
                        }
                    }

                    @Override
                    public void onFailure(KwaiNetException e) {
                        if (callback != null) {
                            callback.failed(e.getErrorCode(), e.getMessage());
                        }
                    }
                });

    }

    /**
     * 登录
     */
    private void loginPassportBySmsCode(String phone, String code, final SmsCaptchaContract.VerificationCallback callback) {
        KwaiHttp.ins().create(PassportVerificationCodeRequest.class)
                .login(ConstantHOST.HOST_PASSPORT, "+86", phone, code)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<PassportLoginResultBean>() {
                    @Override
                    public void onResponse(PassportLoginResultBean resultBean) {
                        // The whole bean is logged through toString() before the null-callback
                        // check.
                        Flog.d(TAG, "loginPassportBySmsCode result=" + resultBean.toString());
                        if (callback == null) {
                            return;
                        }
                        if (resultBean.isSuccess()) {
                            String passportToken = resultBean.getData().getPassportToken();
                            callback.success(passportToken);
                        } else {
                            callback.failed(resultBean.getResult(), resultBean.getErrorMsg());
                        }
                    }

                    @Override
                    public void onFailure(KwaiNetException e) {
                        if (callback != null) {
                            callback.failed(e.getErrorCode(), e.getMessage());
                        }
                    }
                });
    }

    /**
     * 验证SMS Code
     * -- 废弃
     */
    @Deprecated
    private void requestSMSCodeLogin(final String phone, String code, final SmsCaptchaContract.VerificationCallback callback) {
        // Arguments go in this order: device id, passport SID, phone, "+86" prefix, then the
        // entered code.
        KwaiHttp.ins().create(BlackTagSMSCodeLoginRequest.class)
                .blackTagSMSCodeLogin(ConstantHOST.HOST_BLACK_TAG_QUICK_LOGIN,
                        KSApiProxy.getDeviceId(),
                        KSApiProxy.getPassportSID(),
                        phone,
                        "+86",
                        code)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<BlackTagSMSCodeLogin>() {
                    @Override
                    public void onResponse(BlackTagSMSCodeLogin blackTagSMSCodeLogin) {
                        // On success the credentials arrive as a JSON string; a null string is
                        // swapped for "" before parsing.
                        if (blackTagSMSCodeLogin.isSuccess()) {
                            String jsonStr = blackTagSMSCodeLogin.getJson();
                            if (jsonStr == null) {
                                Flog.e(TAG, "BlackTagSMSCodeLogin jsonData is null");
                                jsonStr = "";
                            }
                            JSONObject jsonObject;
                            try {
                                // Any parse error, including on the "" substituted above, leaves
                                // an empty object, so the flow still ends in success rather than
                                // failed.
                                jsonObject = new JSONObject(jsonStr);
                            } catch (Exception e) {
                                jsonObject = new JSONObject();
                            }
                            // The value is read under the passport SID followed by "_st"; for a
                            // SID of "abc" the key is "abc_st". If the key is missing, optString
                            // returns "" and success receives that empty string.
                            String st = jsonObject.optString(KSApiProxy.getPassportSID() + "_st");
                            jsonObject.optString(KSApiProxy.getPassportSID() + ".at");
                            if (callback != null) {
                                callback.success(st);
                            }
                        } else {
                            if (callback != null) {
                                // As in the send paths, this bean's error text comes from
                                // getError_msg().
                                callback.failed(blackTagSMSCodeLogin.getResult(), blackTagSMSCodeLogin.getError_msg());
                            }
                        }
                    }

                    @Override
                    public void onFailure(KwaiNetException e) {
                        if (callback != null) {
                            callback.failed(e.getErrorCode(), e.getMessage());
                        }
                    }
                });
    }
}
