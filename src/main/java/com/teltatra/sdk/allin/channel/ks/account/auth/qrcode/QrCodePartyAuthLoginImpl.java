/*
 * Runs QR-code login through the shared third-party auth flow and turns the returned token payload
 * into a LoginResult for the registered listener. login calls executeAuthLogin with no extra
 * Bundle. When authSuccess receives the auth result, it reads a JSON string stored under "data" in
 * the token info and reports that JSON's result code, error message and full object. It supplies
 * no sub-layout, icon or main text, only the plugin class name to load.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.qrcode;

import com.teltatra.sdk.allin.channel.ks.account.auth.base.BaseThirdPartyAuthLogin;
import com.teltatra.sdk.allin.channel.ks.account.beans.LoginResult;
import com.teltatra.sdk.allin.channel.ks.account.beans.ThirdPartyAuthResult;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.views.KSLoginViewDisplay;

import org.json.JSONObject;

public class QrCodePartyAuthLoginImpl extends BaseThirdPartyAuthLogin {

    public QrCodePartyAuthLoginImpl(KSLoginViewDisplay loginView) {
        super(loginView);
    }


    @Override
    public void login(boolean isNoUiLogin) {
        executeAuthLogin(isNoUiLogin, null);
    }

    @Override
    public void authSuccess(boolean noUiLogin, ThirdPartyAuthResult authResult) {
        LoginResult loginResult;
        try {
            // The token info must hold a String under "data"; a null token map, a non-String value
            // or malformed JSON throws and falls into the catch below.
            String tokenJson = (String) authResult.getTokenInfo().get("data");
            JSONObject jsonObject = new JSONObject(tokenJson);
            // optInt gives 0 when "result" is absent, and the next line gives an empty message
            // when "error_msg" is absent.
            int result = jsonObject.optInt("result");
            String errorMsg = jsonObject.optString("error_msg", "");
            loginResult = new LoginResult(result, errorMsg, jsonObject, getLoginType());
        } catch (Exception e) {
            // A parse failure is reported as code 10055 with the exception message and no data, so
            // the listener still gets a result.
            loginResult = new LoginResult(10055, e.getMessage(), null, getLoginType());
        }
        loginResult.setNoUiLogin(noUiLogin);

        // Without a listener the result is dropped.
        if (mAuthLoginResultListener != null) {
            mAuthLoginResultListener.onResult(loginResult);
        }
    }

    @Override
    public LoginType getLoginType() {
        return LoginType.QRCODE;
    }

    @Override
    public int subLoginLayoutId() {
        return 0;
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
}
