/*
 * Sends the SMS verification code for phone binding over KwaiHttp, choosing one of two endpoints
 * by KSApiProxy.isServerSet(). Both paths reduce the reply to SendCodeCallback: success() when the
 * result reports success, otherwise failed() with the server's result code and message. On a
 * KwaiNetException, failed() gets the exception's error code and message instead. A null callback
 * still lets the request go out, but its result is dropped.
 */
package com.teltatra.sdk.allin.channel.ks.account.bind.models;

import androidx.annotation.NonNull;

import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiNetException;
import com.teltatra.sdk.allin.channel.ks.account.bind.contracts.PhoneBindContract;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.beans.BaseResultBean;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.beans.BlackTagSMSCodeResult;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.request.PassportVerificationCodeRequest;
import com.teltatra.sdk.allin.channel.ks.account.request.BlackTagSMSCodeRequest;
import com.teltatra.sdk.allin.channel.ks.constants.ConstantHOST;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;

public class PhoneBindModel implements PhoneBindContract.Model {

    private static final String TAG = "BasePhoneBindModel";

    @Override
    public void sendSmsCode(String phoneNumber, PhoneBindContract.SendCodeCallback callback) {
        // When isServerSet() is true the passport request is used; otherwise the black-tag
        // request, which also sends the device id and passport SID.
        if (KSApiProxy.isServerSet()) {
            sendPassportSmsCode(phoneNumber, callback);
        } else {
            sendBlackTagSmsCode(phoneNumber, callback);
        }
    }

    private void sendPassportSmsCode(String phoneNumber, PhoneBindContract.SendCodeCallback callback) {
        // Passes HOST_PASSPORT, a hard-coded "+86" string, the phone number and the SMS type from
        // KSApiProxy in the order sendCode takes them.
        KwaiHttp.ins().create(PassportVerificationCodeRequest.class)
                .sendCode(ConstantHOST.HOST_PASSPORT, "+86", phoneNumber, KSApiProxy.getSMSType())
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<BaseResultBean>() {
                    @Override
                    public void onResponse(@NonNull BaseResultBean result) {
                        // Checked on every response because the request is sent even when no
                        // callback was given.
                        if (callback == null) {
                            return;
                        }

                        if (result.isSuccess()) {
                            callback.success();
                        } else {
                            // On a non-success reply the server's own result code and message are
                            // forwarded, not a locally chosen code.
                            callback.failed(result.getResult(), result.getErrorMsg());
                        }
                    }

                    @Override
                    public void onFailure(@NonNull KwaiNetException exception) {
                        if (callback != null) {
                            // Failures surfaced as KwaiNetException arrive here instead of
                            // onResponse and report the exception's code and message.
                            callback.failed(exception.getErrorCode(), exception.getMessage());
                        }
                    }
                });
    }

    /**
     * 黑标包发送短信验证码
     */
    @Deprecated
    private void sendBlackTagSmsCode(String phoneNumber, PhoneBindContract.SendCodeCallback callback) {
        // Same flow as the passport path, but the phone number precedes the "+86" string here, and
        // the message is read with getError_msg from BlackTagSMSCodeResult.
        KwaiHttp.ins().
                create(BlackTagSMSCodeRequest.class)
                .requestSMSCode(ConstantHOST.HOST_BLACK_TAG_QUICK_LOGIN, KSApiProxy.getDeviceId(), KSApiProxy.getPassportSID(),
                        KSApiProxy.getSMSType(), phoneNumber, "+86"
                )
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<BlackTagSMSCodeResult>() {
                    @Override
                    public void onResponse(@NonNull BlackTagSMSCodeResult result) {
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
                    public void onFailure(@NonNull KwaiNetException exception) {
                        if (callback != null) {
                            callback.failed(exception.getErrorCode(), exception.getMessage());
                        }
                    }
                });
    }
}
