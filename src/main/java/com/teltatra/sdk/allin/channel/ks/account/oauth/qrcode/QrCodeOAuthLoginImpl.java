/*
 * Provides the QR-code login option by starting executeOAuthLogin and then turning the callback
 * bundle into an OAuthLoginResult. authSuccess parses the JSON string stored under "data", copies
 * its result code and error message, and hands the result to the listener if one is set. It
 * returns an empty icon name, empty main text and layout id 0.
 */
package com.teltatra.sdk.allin.channel.ks.account.oauth.qrcode;

import android.os.Bundle;

import com.teltatra.sdk.allin.channel.ks.account.beans.OAuthLoginResult;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.oauth.base.BaseThirdOAuthLogin;
import com.teltatra.sdk.allin.channel.ks.account.views.KSLoginViewDisplay;

import org.json.JSONObject;

/**
 * 二维码登录
 */
public class QrCodeOAuthLoginImpl extends BaseThirdOAuthLogin {
    public QrCodeOAuthLoginImpl(KSLoginViewDisplay frameView) {
        super(frameView);
    }

    @Override
    public void login(boolean noUiLogin) {
        // Passes null as the extra bundle, so no scope or other option is sent, unlike the TapTap
        // flow.
        executeOAuthLogin(noUiLogin, null);
    }

    @Override
    public void authSuccess(boolean noUiLogin, Bundle params) {
        OAuthLoginResult result;

        try {
            String data = params.getString("data");

            JSONObject dataJson = new JSONObject(data);

            // optInt yields 0 when "result" is absent, so a missing code reads as 0 instead of
            // throwing.
            int resultCode = dataJson.optInt("result");
            String errorMsg = dataJson.optString("error_msg", "");

            result = new OAuthLoginResult(
                    resultCode,
                    errorMsg,
                    dataJson,
                    getLoginType()
            );
        } catch (Exception e) {
            // Any exception while reading the bundle, such as invalid JSON under "data", becomes
            // code 10055 with the exception message and no data.
            result = new OAuthLoginResult(
                    10055,
                    e.getMessage(),
                    null,
                    getLoginType()
            );
        }
        // Applied after both branches, so parsed and failed results alike carry the noUiLogin
        // flag.
        result.setNoUiLogin(noUiLogin);

        if (mAuthLoginResultListener != null) {
            mAuthLoginResultListener.onResult(result);
        }
    }

    @Override
    public LoginType getLoginType() {
        return LoginType.QRCODE;
    }

    @Override
    public String drawableIconId() {
        return "";
    }

    @Override
    public String loadPluginClassName() {
        return "com.teltatra.sdk.allin.channel.ks.qrcode.QrCodeLoginImpl";
    }

    @Override
    public String mainLoginText() {
        return "";
    }

    @Override
    public int subLoginLayoutId() {
        return 0;
    }
}
