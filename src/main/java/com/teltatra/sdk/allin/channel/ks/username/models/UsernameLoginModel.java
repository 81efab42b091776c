/*
 * Implements the contract's Model with two KwaiHttp calls to the passport host, one for login and
 * one for registration. Each call unwraps a BaseResultBean. An unsuccessful result is passed on as
 * failed with the server's code and message. A network error is passed on as failed with the
 * exception's code and message. A success hands fields from the data object to the callback.
 */
package com.teltatra.sdk.allin.channel.ks.username.models;

import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiNetException;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.beans.BaseResultBean;
import com.teltatra.sdk.allin.channel.ks.constants.ConstantHOST;
import com.teltatra.sdk.allin.channel.ks.username.contracts.UsernameLoginContract;
import com.teltatra.sdk.allin.channel.ks.username.request.UsernameLoginRequest;

import org.json.JSONObject;

/**
 * 用户名密码登录、注册账号中心，成功得到 passportToken（新设备为 passport uid）
 */
public class UsernameLoginModel implements UsernameLoginContract.Model {

    @Override
    public void login(String username, String password, UsernameLoginContract.LoginCallback callback) {
        KwaiHttp.ins().create(UsernameLoginRequest.class)
                .login(ConstantHOST.HOST_PASSPORT, username, password)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<BaseResultBean>() {
                    @Override
                    public void onResponse(BaseResultBean result) {
                        if (!result.isSuccess()) {
                            callback.failed(result.getResult(), result.getErrorMsg());
                            return;
                        }
                        JSONObject data = result.getData();
                        // optInt gives 0 when type is absent, so such an answer counts as a
                        // finished login.
                        int type = data.optInt("type");
                        // 新设备的二次验证按 passport uid 发码，故 type 1 交出的是 uid
                        String token = type == 1 ? data.optString("passportUid") : data.optString("passportToken");
                        // Example: data {type:1, passportUid:"u1", phoneNumber:"p"} calls
                        // success("u1", 1, "p"). With type 0 the phone is still passed, and
                        // optString turns any missing field into an empty string.
                        callback.success(token, type, data.optString("phoneNumber"));
                    }

                    @Override
                    public void onFailure(KwaiNetException e) {
                        callback.failed(e.getErrorCode(), e.getMessage());
                    }
                });
    }

    @Override
    public void register(String username, String password, UsernameLoginContract.RegisterCallback callback) {
        KwaiHttp.ins().create(UsernameLoginRequest.class)
                .register(ConstantHOST.HOST_PASSPORT, username, password)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<BaseResultBean>() {
                    @Override
                    public void onResponse(BaseResultBean result) {
                        if (result.isSuccess()) {
                            // Only passportToken is read from data. An absent field arrives here
                            // as an empty string, not as a failure.
                            callback.success(result.getData().optString("passportToken"));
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
