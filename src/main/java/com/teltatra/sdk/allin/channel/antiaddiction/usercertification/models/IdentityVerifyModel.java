/*
 * Sends the two real-name verification requests through KwaiHttp, adding the host and app id from
 * AntiAddictionApiProxy to the caller's game id and token. Both requests use one subscriber
 * factory, so server answers and network failures both reach the caller as a (code, msg) pair.
 */
package com.teltatra.sdk.allin.channel.antiaddiction.usercertification.models;

import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiNetException;
import com.teltatra.sdk.allin.channel.antiaddiction.AntiAddictionApiProxy;
import com.teltatra.sdk.allin.channel.antiaddiction.usercertification.contracts.IdentityVerifyContract;
import com.teltatra.sdk.allin.channel.antiaddiction.usercertification.request.CertificateVerifyRequest;

import org.json.JSONObject;

/**
 * 实名认证请求：应答 result（1 成功）与 error_msg；网络失败交出异常的结果码（-10002）。
 */
public class IdentityVerifyModel implements IdentityVerifyContract.Model {

    @Override
    public void requestIdentityCardVerify(String gameId, String gameToken, String cardNo, String name,
                                          IdentityVerifyContract.VerifyCallback callback) {
        // The ID card number and name are passed to the request as given; nothing here checks them
        // for emptiness or format.
        KwaiHttp.ins().create(CertificateVerifyRequest.class)
                .certificateVerify(AntiAddictionApiProxy.getHost(), cardNo, name,
                        AntiAddictionApiProxy.getAppId(), gameId, gameToken)
                .subscribe(subscriber(callback));
    }

    @Override
    public void requestAlipayVerify(String authCode, String gameId, String gameToken,
                                    IdentityVerifyContract.VerifyCallback callback) {
        KwaiHttp.ins().create(CertificateVerifyRequest.class)
                .alipayVerify(AntiAddictionApiProxy.getHost(), authCode,
                        AntiAddictionApiProxy.getAppId(), gameId, gameToken)
                .subscribe(subscriber(callback));
    }

    /**
     * Builds a new subscriber for each request and captures the callback in it rather than storing
     * it in a field, so two requests running at once never share a callback.
     */
    private KwaiHttp.KwaiHttpSubscriber<JSONObject> subscriber(IdentityVerifyContract.VerifyCallback callback) {
        return new KwaiHttp.KwaiHttpSubscriber<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // A missing result field reads as 0 and a missing error_msg as an empty string, so
                // an answer without result is not treated as verified (success is 1).
                callback.onResult(jsonObject.optInt("result"), jsonObject.optString("error_msg", ""));
            }

            @Override
            public void onFailure(KwaiNetException e) {
                // The network exception's own code and message take the place of the server's
                // result and error_msg.
                callback.onResult(e.getErrorCode(), e.getMessage());
            }
        };
    }
}
