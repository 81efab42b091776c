/*
 * Connects the auto-login view to AutoLoginModel, which it creates itself. refreshToken forwards
 * the cached values to the model and turns the model's success or failed callback into the view's
 * loginSuccess or loginFailed. It adds back the login type it was given, because the model's
 * callback carries only the JSON or the code and message.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.auto.presenters;

import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.auth.auto.contracts.AutoLoginContract;
import com.teltatra.sdk.allin.channel.ks.account.auth.auto.models.AutoLoginModel;
import com.teltatra.sdk.allin.channel.ks.account.auth.base.OAuthLoginCallback;

import org.json.JSONObject;

public class AutoLoginPresenter implements AutoLoginContract.Presenter {
    private static final String TAG = "AutoLoginPresenter";
    private final AutoLoginContract.View mView;
    private final AutoLoginContract.Model mModel;

    public AutoLoginPresenter(AutoLoginContract.View view) {
        mView = view;
        mModel = new AutoLoginModel();
    }

    @Override
    public void refreshToken(String gameId, String refreshToken, final LoginType realLoginType) {
        mModel.refreshToken(gameId, refreshToken, realLoginType, new OAuthLoginCallback() {
            @Override
            public void success(JSONObject result) {
                // mView is final and set only in the constructor, so this check matters only when
                // the presenter was built with a null view.
                if (mView != null) {
                    mView.loginSuccess(result, realLoginType);
                }
            }

            @Override
            public void failed(int retCode, String retMsg) {
                if (mView != null) {
                    mView.loginFailed(retCode, retMsg, realLoginType);
                }
            }
        });
    }
}
