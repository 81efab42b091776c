/*
 * Declares the three roles of the tourist login flow: a view that shows progress and the outcome,
 * a presenter that starts the login, and a model that performs it.
 */
package com.teltatra.sdk.allin.channel.ks.account.oauth.tourist.contracts;

import com.teltatra.sdk.allin.channel.ks.account.oauth.base.OAuthLoginCallback;

import org.json.JSONObject;

public class TouristLoginContract {

    public interface View {
        void showLoading();

        void dismissLoading();

        void loginSuccess(JSONObject serverData);

        void loginFailed(int errorCode, String errorMsg);
    }

    public interface Presenter {
        void touristLogin();
    }

    public interface Model {
        void touristLogin(OAuthLoginCallback loginCallback);
    }
}
