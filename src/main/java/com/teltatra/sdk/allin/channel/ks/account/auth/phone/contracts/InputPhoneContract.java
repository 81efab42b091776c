package com.teltatra.sdk.allin.channel.ks.account.auth.phone.contracts;

import org.json.JSONArray;

/**
 * Contract for entering a phone number before SMS verification.
 */
public class InputPhoneContract {

    public interface Model {
        /**
         * Reports through the callback whether reCaptcha is needed, or fails with code and
         * message.
         */
        void loginPreProcess(String phone, JSONArray ids, OnLoginPreProcessCallback callback);
    }

    public interface OnLoginPreProcessCallback {
        void success(int reCaptcha);

        void failed(int code, String msg);
    }

    public interface Presenter {

        /**
         * loginViewType is passed through to View.showVerifyView.
         */
        void loginPreProcess(String phone, int loginViewType);
    }

    public interface View {

        void showVerifyView(String phone, int loginViewType);

        void dismissLoading();

        void showLoading();

        void showToast(int showMsgType, String msg);
    }
}
