/*
 * Requests an SMS verification code for a phone number through one of two backends, picked on each
 * call by KSApiProxy.isServerSet(): the passport endpoint when it returns true, the
 * HOST_BLACK_TAG_QUICK_LOGIN endpoint otherwise. Both paths send the number with a fixed "+86"
 * prefix and the SMS type from KSApiProxy. Both turn the HTTP result into the callback's success()
 * or failed(code, message). The loginType argument is accepted but does not change which request
 * is made.
 */
package com.teltatra.sdk.allin.channel.ks.account.oauth.phone.models;

import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiNetException;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.beans.BaseResultBean;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.beans.BlackTagSMSCodeResult;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.contracts.InputPhoneContract;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.request.PassportVerificationCodeRequest;
import com.teltatra.sdk.allin.channel.ks.account.request.BlackTagSMSCodeRequest;
import com.teltatra.sdk.allin.channel.ks.constants.ConstantHOST;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;

/**
 * 请求短信验证码
 **/
public class InputPhoneModel implements InputPhoneContract.Model {
    private static final String TAG = "InputPhoneModel";

    /**
     * 请求短信验证码
     *
     * @param loginType 登录类型
     * @param phone     手机号码
     * @param callback  接口回调
     */
    @Override
    public void sendSmsCodeByType(LoginType loginType, String phone, final InputPhoneContract.SendCodeCallback callback) {
        // The routing test is evaluated on every send, so two sends can go to different backends
        // if KSApiProxy's answer changes between them.
        if (KSApiProxy.isServerSet()) {
            sendPassportSmsCode(phone, callback);
        } else {
            sendBlackTagSmsCode(phone, callback);
        }
    }

    /**
     * 请求短信验证码,走账号中心
     */
    private void sendPassportSmsCode(final String phone, final InputPhoneContract.SendCodeCallback callback) {
        // Only the prefix, the phone number and the SMS type go to the passport endpoint; the
        // device id and the passport SID are used only by the other path.
        KwaiHttp.ins()
                .create(PassportVerificationCodeRequest.class)
                .sendCode(ConstantHOST.HOST_PASSPORT, "+86", phone, KSApiProxy.getSMSType())
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<BaseResultBean>() {
                    @Override
                    public void onResponse(BaseResultBean resultBean) {
                        // A null callback is tolerated on this path: the response is dropped, and
                        // onFailure below guards the same way.
                        if (callback == null) {
                            return;
                        }
                        if (resultBean.isSuccess()) {
                            callback.success();
                        } else {
                            // A server-side rejection passes the server's own result code and
                            // error message through unchanged.
                            callback.failed(resultBean.getResult(), resultBean.getErrorMsg());
                        }
                    }

                    @Override
                    public void onFailure(KwaiNetException e) {
                        if (callback != null) {
                            // Network-level failures come out through the same failed() method,
                            // carrying the exception's error code and message.
                            callback.failed(e.getErrorCode(), e.getMessage());
                        }
                    }
                });
    }

    /**
     * 请求短信验证码，废弃
     */
    @Deprecated
    public void sendBlackTagSmsCode(final String phone, final InputPhoneContract.SendCodeCallback callback) {
        // Besides the number and the SMS type, this request carries the device id and the passport
        // SID from KSApiProxy. Unlike the passport variant, it is public and can be called
        // directly from outside.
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
                            // The error text is read through getError_msg(), this bean's own
                            // accessor, not getErrorMsg() as on the passport bean.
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
}
