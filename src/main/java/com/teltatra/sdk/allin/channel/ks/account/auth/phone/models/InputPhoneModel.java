/*
 * Asks the passport server which login step a phone number needs. It sends the number with a fixed
 * +86 prefix and the types the client accepts. The chosen type, or the failure, goes to the
 * callback.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.phone.models;

import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiNetException;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.beans.BaseResultBean;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.contracts.InputPhoneContract;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.presenters.InputPhonePresenter;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.request.PassportLoginRequest;
import com.teltatra.sdk.allin.channel.ks.constants.ConstantHOST;

import org.json.JSONArray;

/**
 * 手机号登录预处理：服务端从支持的方式中选一种，1 已发送短信验证码，2 密码登录，3 新设备验证码。
 */
public class InputPhoneModel implements InputPhoneContract.Model {

    @Override
    public void loginPreProcess(String phone, JSONArray types, InputPhoneContract.OnLoginPreProcessCallback callback) {
        KwaiHttp.ins().create(PassportLoginRequest.class)
                .preProcess(ConstantHOST.HOST_PASSPORT, "+86", phone, types)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<BaseResultBean>() {
                    @Override
                    public void onResponse(BaseResultBean result) {
                        if (result.isSuccess()) {
                            // When data has no loginPreProcessType, the value falls back to
                            // InputPhonePresenter.PHONE_SMS_CODE_LOGIN, so a result-1 answer
                            // without a type still yields a usable step.
                            callback.success(result.getData().optInt("loginPreProcessType", InputPhonePresenter.PHONE_SMS_CODE_LOGIN));
                        } else {
                            // Any result other than 1 is a failure and carries the server's code
                            // and message, including a missing result, which reads as 0.
                            callback.failed(result.getResult(), result.getErrorMsg());
                        }
                    }

                    @Override
                    public void onFailure(KwaiNetException e) {
                        // Network failures go through the same failed call, so the caller tells
                        // them apart from server refusals only by the code.
                        callback.failed(e.getErrorCode(), e.getMessage());
                    }
                });
    }
}
