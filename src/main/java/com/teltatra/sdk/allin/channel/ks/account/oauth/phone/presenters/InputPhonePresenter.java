/*
 * Drives the send-SMS-code step of phone login. It shows the view's loading state and asks its own
 * InputPhoneModel to send a code for the given login type and phone. On either callback it hides
 * the loading state before passing the outcome to the view.
 */
package com.teltatra.sdk.allin.channel.ks.account.oauth.phone.presenters;

import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.contracts.InputPhoneContract;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.models.InputPhoneModel;

public class InputPhonePresenter implements InputPhoneContract.Presenter {

    private static final String TAG = "InputPhonePresenter";

    private final InputPhoneContract.View mView;

    private final InputPhoneContract.Model mModel;

    public InputPhonePresenter(InputPhoneContract.View view) {
        mView = view;
        mModel = new InputPhoneModel();
    }

    /**
     * 按类型触发发送短信验证码流程
     *
     * @param loginType 登录类型
     * @param phone     用户手机号（必填）
     */
    @Override
    public void sendSmsCodeByType(final LoginType loginType, final String phone) {

        // Every view call is guarded, so a presenter built with a null view still sends the model
        // request and just reports nothing.
        if (mView != null) {
            mView.showLoading();
        }
        // 执行model获取短信认证码
        mModel.sendSmsCodeByType(loginType, phone, new InputPhoneContract.SendCodeCallback() {
            @Override
            public void success() {
                if (mView != null) {
                    mView.dismissLoading();
                    // The phone passed in is echoed back unchanged on success; the model's
                    // callback carries no data.
                    mView.sendSmsCodeSuccess(phone);
                }
            }

            @Override
            public void failed(int errorCode, String errorMsg) {
                if (mView != null) {
                    mView.dismissLoading();
                    mView.sendSmsCodeFailed(errorCode, errorMsg);
                }
            }
        });

    }
}
