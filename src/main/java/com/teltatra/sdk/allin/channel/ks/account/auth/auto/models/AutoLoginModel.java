/*
 * Sends the token refresh request and turns its outcome into callback calls plus an analytics
 * event. A LoginRequest built through KwaiHttp goes to the game host with the app id, game id and
 * refresh token. On a response, game_id is added to the JSON, the result and message are reported,
 * and the JSON goes to callback.success. On a network error, the exception's code and message are
 * reported and passed to callback.failed. A response whose result field reports an error still
 * goes to success, and the caller decides what it means.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.auto.models;

import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiNetException;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.auth.auto.contracts.AutoLoginContract;
import com.teltatra.sdk.allin.channel.ks.account.auth.base.OAuthLoginCallback;
import com.teltatra.sdk.allin.channel.ks.account.request.LoginRequest;
import com.teltatra.sdk.allin.channel.ks.constants.ConstantHOST;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;
import com.teltatra.sdk.allin.channel.ks.utils.KSReport;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoLoginModel implements AutoLoginContract.Model {
    private static final String TAG = "AutoLoginModel";

    @Override
    public void refreshToken(final String gameId, final String refreshToken, final LoginType realLoginType, final OAuthLoginCallback callback) {
        KwaiHttp.ins()
                .create(LoginRequest.class)
                .refreshToken(ConstantHOST.getHostGame(), KSApiProxy.getAppID(), gameId, refreshToken)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject loginResult) {
                        try {
                            // The request's game id is written back into the response so later
                            // consumers of the JSON see which game it belongs to.
                            loginResult.put("game_id", gameId);
                        } catch (JSONException e) {
                            // A failed put is only printed, and processing continues with the
                            // unmodified response.
                            e.printStackTrace();
                        }
                        // Missing fields read as 0 and an empty string, because both are opt
                        // lookups.
                        int result = loginResult.optInt("result");
                        String errMsg = loginResult.optString("error_msg");
                        reportAutoLogin(result, errMsg, realLoginType);
                        // Without a callback the event is still reported, but the result goes
                        // nowhere else.
                        if (callback != null) {
                            callback.success(loginResult);
                        }
                    }

                    @Override
                    public void onFailure(KwaiNetException e) {
                        // The report and the callback get the same code and message from the
                        // exception.
                        reportAutoLogin(e.getErrorCode(), e.getMessage(), realLoginType);
                        if (callback != null) {
                            callback.failed(e.getErrorCode(), e.getMessage());
                        }
                    }
                });
    }

    private void reportAutoLogin(int result, String errMsg, LoginType loginType) {
        HashMap<String, Object> props = new HashMap<>();
        // The code is stored as text, so for example 1 becomes "1".
        props.put("result", "" + result);
        props.put("error_msg", errMsg);
        // A null type is reported as UNKNOWN instead of throwing on value().
        if (loginType == null) loginType = LoginType.UNKNOWN;
        props.put("loginType", loginType.value());
        KSReport.loginReport("allin_sdk_auto_login", props);
    }
}
