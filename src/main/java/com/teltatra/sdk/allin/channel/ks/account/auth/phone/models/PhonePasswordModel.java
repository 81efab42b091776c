/*
 * Sends the phone number and password to the passport password login and reports through one
 * callback. It gives the passport token when result is 1. Otherwise it gives the server's code and
 * message, and network failures arrive in the same failed form.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.phone.models;

import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiNetException;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.beans.PassportLoginResultBean;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.contracts.PhonePasswordContract;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.request.PassportLoginRequest;
import com.teltatra.sdk.allin.channel.ks.constants.ConstantHOST;

/**
 * 手机号 + 密码登录账号中心，成功得到 passportToken
 */
public class PhonePasswordModel implements PhonePasswordContract.Model {

    @Override
    public void phonePasswordLogin(String phone, String password, PhonePasswordContract.PhonePasswordLoginCallback callback) {
        // Unlike the SMS requests, no +86 prefix is passed with the phone here.
        KwaiHttp.ins().create(PassportLoginRequest.class)
                .passwordLogin(ConstantHOST.HOST_PASSPORT, phone, password)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<PassportLoginResultBean>() {
                    @Override
                    public void onResponse(PassportLoginResultBean result) {
                        if (result.isSuccess()) {
                            // getData never returns null, so a success answer without data gives
                            // an empty token rather than an exception.
                            callback.success(result.getData().getPassportToken());
                        } else {
                            callback.failed(result.getResult(), result.getErrorMsg());
                        }
                    }

                    @Override
                    public void onFailure(KwaiNetException e) {
                        callback.failed(e.getErrorCode(), e.getMessage());
                    }
                });
    }
}
