/*
 * Groups the interfaces that split visitor login into a View that shows loading and outcomes, a
 * Presenter with a single touristLogin entry point, and a Model that performs the login and
 * answers through an OAuthLoginCallback.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.tourist.contracts;

import com.teltatra.sdk.allin.channel.ks.account.auth.base.OAuthLoginCallback;

import org.json.JSONObject;

public class TouristLoginContract {

    public interface View {
        void showLoading();

        void dismissLoading();

        void loginSuccess(JSONObject data);

        void loginFailed(int errorCode, String errorMsg);
    }

    public interface Presenter {
        void touristLogin();
    }

    public interface Model {
        void touristLogin(OAuthLoginCallback callback);
    }
}
