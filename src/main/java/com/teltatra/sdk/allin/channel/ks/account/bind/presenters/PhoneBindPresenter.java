/*
 * Connects a PhoneBindContract.View to a PhoneBindModel that it creates itself. sendSmsCode shows
 * loading and asks the model to send the code. On either callback it hides loading first, then
 * reports success with the phone number or failure with the code and message.
 */
package com.teltatra.sdk.allin.channel.ks.account.bind.presenters;

import com.teltatra.sdk.allin.channel.ks.account.bind.contracts.PhoneBindContract;
import com.teltatra.sdk.allin.channel.ks.account.bind.models.PhoneBindModel;

public class PhoneBindPresenter implements PhoneBindContract.Presenter {

    private static final String TAG = "BasePhoneBindPresenter";

    private final PhoneBindContract.View mView;
    private final PhoneBindContract.Model mModel;

    public PhoneBindPresenter(PhoneBindContract.View view) {
        mView = view;
        mModel = new PhoneBindModel();
    }

    @Override
    public void sendSmsCode(String phone) {
        // A null view is allowed: the request still goes out, and every view call is skipped.
        if (mView != null) {
            mView.showLoading();
        }
        mModel.sendSmsCode(phone, new PhoneBindContract.SendCodeCallback() {


            @Override
            public void success() {
                if (mView != null) {
                    mView.hideLoading();
                    // Passes back the phone captured from the original call, since the callback
                    // itself carries no number.
                    mView.sendSmsCodeSuccess(phone);
                }
            }

            @Override
            public void failed(int code, String message) {
                if (mView != null) {
                    mView.hideLoading();
                    mView.sendSmsCodeFailed(code, message);
                }
            }
        });
    }
}
