/*
 * Groups the interfaces for sending an SMS code during phone binding: the Presenter asks the
 * Model, the Model reports through SendCodeCallback, and the View shows loading and the outcome.
 */
package com.teltatra.sdk.allin.channel.ks.account.bind.contracts;

public class PhoneBindContract {

    public interface View {
        void showLoading();

        void hideLoading();

        void sendSmsCodeSuccess(String phone);

        void sendSmsCodeFailed(int errorCode, String errorMsg);
    }

    public interface Presenter {
        void sendSmsCode(String phone);
    }

    public interface Model {
        void sendSmsCode(String phoneNumber, SendCodeCallback callback);
    }

    public interface SendCodeCallback {
        void success();

        void failed(int code, String message);
    }
}
