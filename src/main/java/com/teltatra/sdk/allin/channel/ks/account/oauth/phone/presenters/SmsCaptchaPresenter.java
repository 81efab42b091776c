/*
 * Backs the SMS code screen with two requests to its own SmsCaptchaModel: resending a code to a
 * phone, and checking an entered code with isBind passed through. Each request shows the view's
 * loading state first and hides it in both callbacks before forwarding the result. Every view call
 * is skipped when the view is null.
 */
package com.teltatra.sdk.allin.channel.ks.account.oauth.phone.presenters;

import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.contracts.SmsCaptchaContract;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.models.SmsCaptchaModel;

public class SmsCaptchaPresenter implements SmsCaptchaContract.Presenter {

    private static final String TAG = "SmsCaptchaPresenter";

    private final SmsCaptchaContract.View mView;

    private final SmsCaptchaContract.Model mModel;

    public SmsCaptchaPresenter(SmsCaptchaContract.View view) {
        mView = view;
        mModel = new SmsCaptchaModel();
    }

    /**
     * 按类型重发短信验证码流程
     *
     * @param phone 用户手机号（必填）
     */
    @Override
    public void resendSmsCodeByType(final String phone) {

        if (mView != null) {
            mView.showLoadingView();
        }

        // 执行model重发短信验证码流程
        mModel.resendSmsCodeByType(phone, new SmsCaptchaContract.SendCodeCallback() {
            @Override
            public void success() {
                if (mView != null) {
                    mView.dismissLoadingView();
                    // The phone passed in, not anything from the model, is echoed to
                    // sendSmsCodeSuccess.
                    mView.sendSmsCodeSuccess(phone);
                }
            }

            @Override
            public void failed(int errorCode, String errorMsg) {
                if (mView != null) {
                    mView.dismissLoadingView();
                    // The model's error code and message reach the view unchanged.
                    mView.sendSmsCodeFailed(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * 验证短信认证码输入的是否正确
     */
    @Override
    public void verificationCode(String phone, String verificationCode, boolean isBind) {

        if (mView != null) {
            mView.showLoadingView();
        }

        // 执行model验证短信认证码流程
        mModel.verificationCode(phone, verificationCode, isBind, new SmsCaptchaContract.VerificationCallback() {
            @Override
            public void success(String result) {

                if (mView != null) {
                    mView.dismissLoadingView();
                    // The model's result string is forwarded unparsed, and any decoding is left to
                    // the view.
                    mView.verificationCodeSuccess(result);
                }
            }

            @Override
            public void failed(int errorCode, String errorMsg) {
                if (mView != null) {
                    mView.dismissLoadingView();
                    mView.verificationCodeFailed(errorCode, errorMsg);
                }
            }
        });
    }

}
