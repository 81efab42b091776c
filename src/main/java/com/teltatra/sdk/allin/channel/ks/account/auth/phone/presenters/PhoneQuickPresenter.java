/*
 * Drives one-tap phone login: shows loading and asks the model to log in. It then dismisses
 * loading and passes the view either the token or the error code, message and server-error flag.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.phone.presenters;

import com.teltatra.sdk.allin.channel.ks.account.auth.phone.contracts.PhoneQuickContract;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.models.PhoneQuickModel;

/**
 * 手机号一键登录的 Presenter
 */
public class PhoneQuickPresenter implements PhoneQuickContract.Presenter {

    private static final String TAG = "PhoneQuickPresenter";

    private final PhoneQuickContract.View mView;

    private final PhoneQuickContract.Model mModel;

    public PhoneQuickPresenter(PhoneQuickContract.View view) {
        mView = view;
        mModel = new PhoneQuickModel();
    }

    @Override
    public void phoneQuickLogin() {
        if (mView != null) {
            mView.showLoading();
        }
        // Dismissing loading and delivering the result both sit behind one null check, so with no
        // view attached the outcome reaches no one.
        mModel.phoneQuickLogin(new PhoneQuickContract.PhoneLoginCallback() {
            @Override
            public void success(String token) {
                if (mView != null) {
                    mView.dismissLoading();
                    mView.phoneAuthSuccess(token);
                }
            }

            @Override
            public void failed(int code, String errMsg, boolean isServerError) {
                if (mView != null) {
                    mView.dismissLoading();
                    mView.phoneAuthFailed(code, errMsg, isServerError);
                }
            }
        });
    }
}
