/*
 * Submits an SMS verification code, either for plain login or for binding an account as the flag
 * chooses, and relays the returned token or the error to the view. A loading view covers the wait
 * when a usable activity exists and is removed in either callback.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.phone.presenters;

import android.app.Activity;

import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.utils.NoneUtil;
import com.teltatra.sdk.allin.base.allinbase.views.view.LoadingView;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.contracts.PhoneCodeVerifyContract;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.models.PhoneCodeVerifyModel;

/**
 * 手机验证码验证界面的 Presenter
 */
public class PhoneCodeVerifyPresenter implements PhoneCodeVerifyContract.Presenter {

    private final PhoneCodeVerifyContract.View mView;
    private final PhoneCodeVerifyContract.Model mModel;

    public PhoneCodeVerifyPresenter(PhoneCodeVerifyContract.View view){
        mView = view;
        mModel = new PhoneCodeVerifyModel();
    }

    @Override
    public void verificationCode(String phoneNumber, String uid, String verifyCode, boolean isBindAccount) {
        final LoadingView loadingView;
        // Loading appears only over a valid most recent activity; otherwise loadingView stays null
        // and both callbacks skip removing it.
        Activity activity = ActivityLifeCycleManager.ins().getLastActivity();
        if (NoneUtil.isValidActivity(activity)) {
            loadingView = LoadingView.show(activity, false);
        } else {
            loadingView = null;
        }

        mModel.verificationCode(phoneNumber, uid, verifyCode, isBindAccount, new PhoneCodeVerifyContract.VerificationCallback() {
            @Override
            public void success(String token) {
                if (mView != null) {
                    // The view hears the result before the loading overlay is removed, in both the
                    // success and failure paths.
                    mView.verificationCodeSuccess(token);
                }
                if (loadingView != null) {
                    loadingView.removeSelf();
                }
            }

            @Override
            public void failed(int code, String errMsg) {
                if (mView != null) {
                    mView.verificationCodeFailed(code, errMsg);
                }
                if (loadingView != null) {
                    loadingView.removeSelf();
                }
            }
        });
    }
}
