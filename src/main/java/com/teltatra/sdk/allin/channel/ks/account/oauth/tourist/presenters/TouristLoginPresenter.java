/*
 * Runs one tourist login between a view and a TouristLoginModel that the presenter creates itself.
 * It shows loading, asks the model to log in, then hides loading and reports success or failure to
 * the view.
 */
package com.teltatra.sdk.allin.channel.ks.account.oauth.tourist.presenters;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.channel.ks.account.oauth.base.OAuthLoginCallback;
import com.teltatra.sdk.allin.channel.ks.account.oauth.tourist.contracts.TouristLoginContract;
import com.teltatra.sdk.allin.channel.ks.account.oauth.tourist.models.TouristLoginModel;

import org.json.JSONObject;

public class TouristLoginPresenter implements TouristLoginContract.Presenter {
    private static final String TAG = "TouristLoginPresenter";

    private final TouristLoginContract.View mView;
    private final TouristLoginContract.Model mModel;

    public TouristLoginPresenter(TouristLoginContract.View view) {
        this.mView = view;
        this.mModel = new TouristLoginModel();
    }

    @Override
    public void touristLogin() {
        Flog.d(TAG, "start tourist login");
        // The view may be null. The model request still runs, and its result is then dropped.
        if (mView != null) {
            mView.showLoading();
        }

        mModel.touristLogin(new OAuthLoginCallback() {
            @Override
            public void success(JSONObject jsonObject) {
                if (mView != null) {
                    // Loading is dismissed before the result is reported, so it has ended by the
                    // time the view handles the outcome.
                    mView.dismissLoading();

                    mView.loginSuccess(jsonObject);
                }
            }

            @Override
            public void failed(int code, String message) {
                if (mView != null) {
                    mView.dismissLoading();

                    mView.loginFailed(code, message);
                }
            }
        });
    }
}
