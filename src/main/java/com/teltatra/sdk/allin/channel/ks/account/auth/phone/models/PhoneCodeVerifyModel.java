/*
 * Checks an SMS code against the passport server and, on success, gives the caller either a
 * passport token or the bind marker. verificationCode picks the request by precedence: a non-empty
 * uid wins over isBindAccount, which wins over plain login. The bind path chains two requests. It
 * first fetches the current game account's passport credentials from the game host, then either
 * binds the phone or falls back to login. Each branch ends in one call to either success or
 * failed.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.phone.models;

import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiNetException;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.beans.BaseResultBean;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.beans.PassportLoginResultBean;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.contracts.PhoneCodeVerifyContract;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.request.PassportLoginRequest;
import com.teltatra.sdk.allin.channel.ks.constants.ConstantHOST;

import org.json.JSONObject;

/**
 * 校验短信验证码，三种用途：
 * uid 不为空：新设备验证（预创小号）登录；isBindAccount：给当前游戏账号绑定手机号；否则：短信验证码登录。
 */
public class PhoneCodeVerifyModel implements PhoneCodeVerifyContract.Model {

    /**
     * 绑定手机号成功时交给调用方的标记（AccountBindManager 据此判定绑定已完成）
     */
    public static final String PHONE_BIND_PASSPORT_SUCCESS = "phoneBindPassportSuccess";

    @Override
    public void verificationCode(String phone, String uid, String code, boolean isBindAccount,
                                 PhoneCodeVerifyContract.VerificationCallback callback) {
        // One request proxy serves every branch, including the nested calls in bindPhone.
        PassportLoginRequest request = KwaiHttp.ins().create(PassportLoginRequest.class);
        // Example: uid "123" with isBindAccount true still verifies by uid; the bind flag is read
        // only when uid is empty.
        if (!TextUtils.isEmpty(uid)) {
            request.verifyCodeByUid(ConstantHOST.HOST_PASSPORT, uid, code).subscribe(loginSubscriber(callback));
        } else if (isBindAccount) {
            bindPhone(request, phone, code, callback);
        } else {
            // Sends the phone with the same fixed +86 prefix as the pre-process request.
            request.login(ConstantHOST.HOST_PASSPORT, "+86", phone, code).subscribe(loginSubscriber(callback));
        }
    }

    /**
     * The game account's passport uid and token come first; with both, the phone is bound to that
     * passport account, otherwise the code logs in by SMS.
     */
    private void bindPhone(PassportLoginRequest request, String phone, String code,
                           PhoneCodeVerifyContract.VerificationCallback callback) {
        // Uses ConstantHOST.HOST rather than HOST_PASSPORT; only the bind request below goes to
        // the passport host.
        request.getPassportToken(ConstantHOST.HOST).subscribe(new KwaiHttp.KwaiHttpSubscriber<BaseResultBean>() {
            @Override
            public void onResponse(BaseResultBean result) {
                // result is not checked here, so a failed answer without data gives empty values
                // and takes the login fallback below.
                JSONObject data = result.getData();
                String passportUid = data.optString("passportUid");
                String passportToken = data.optString("passportToken");
                // With either value missing there is no passport account to bind to. The code is
                // then used for an SMS login, and the caller receives a passport token instead of
                // the bind marker.
                if (TextUtils.isEmpty(passportUid) || TextUtils.isEmpty(passportToken)) {
                    request.login(ConstantHOST.HOST_PASSPORT, "+86", phone, code).subscribe(loginSubscriber(callback));
                    return;
                }
                request.phoneBindPassport(ConstantHOST.HOST_PASSPORT, passportUid, passportToken, "+86", phone, code)
                        .subscribe(new KwaiHttp.KwaiHttpSubscriber<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                if (jsonObject.optInt("result") == 1) {
                                    // Binding hands back the marker rather than a token.
                                    callback.success(PHONE_BIND_PASSPORT_SUCCESS);
                                } else {
                                    // This answer is read as raw JSON with an error_msg field,
                                    // unlike the login answers, which are parsed into
                                    // PassportLoginResultBean.
                                    callback.failed(jsonObject.optInt("result"), jsonObject.optString("error_msg"));
                                }
                            }

                            @Override
                            public void onFailure(KwaiNetException e) {
                                callback.failed(e.getErrorCode(), e.getMessage());
                            }
                        });
            }

            @Override
            public void onFailure(KwaiNetException e) {
                // Failing to fetch the passport credentials ends the flow; no login fallback is
                // tried in this case.
                callback.failed(e.getErrorCode(), e.getMessage());
            }
        });
    }

    /**
     * Shared by the uid, login and fallback branches. It maps result 1 to the passport token,
     * which is empty if absent, and anything else to failed with the server's code and message.
     */
    private KwaiHttp.KwaiHttpSubscriber<PassportLoginResultBean> loginSubscriber(PhoneCodeVerifyContract.VerificationCallback callback) {
        return new KwaiHttp.KwaiHttpSubscriber<PassportLoginResultBean>() {
            @Override
            public void onResponse(PassportLoginResultBean result) {
                if (result.isSuccess()) {
                    callback.success(result.getData().getPassportToken());
                } else {
                    callback.failed(result.getResult(), result.getErrorMsg());
                }
            }

            @Override
            public void onFailure(KwaiNetException e) {
                callback.failed(e.getErrorCode(), e.getMessage());
            }
        };
    }
}
