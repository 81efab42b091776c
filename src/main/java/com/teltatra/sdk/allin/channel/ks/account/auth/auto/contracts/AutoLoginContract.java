/*
 * Declares the model, view and presenter roles for auto login. The presenter's refreshToken takes
 * the cached values, the model performs the refresh and answers through OAuthLoginCallback, and
 * the view receives either the JSON response or a code and message.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.auto.contracts;

import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.auth.base.OAuthLoginCallback;

import org.json.JSONObject;

public class AutoLoginContract {

    public interface Model {
        void refreshToken(String gameId, String refreshToken, LoginType currentLoginType, OAuthLoginCallback callback);
    }

    public interface View {
        void loginSuccess(JSONObject loginResult, LoginType realLoginType);

        void loginFailed(int retCode, String retMsg, LoginType currentLoginType);
    }

    public interface Presenter {
        void refreshToken(String gameId, String refreshToken, LoginType currentLoginType);
    }
}
