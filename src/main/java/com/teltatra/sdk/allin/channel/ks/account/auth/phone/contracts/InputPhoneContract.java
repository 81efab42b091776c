package com.teltatra.sdk.allin.channel.ks.account.auth.phone.contracts;

import org.json.JSONArray;

/**
 * Contract for entering a phone number before SMS verification.
 */
public class InputPhoneContract {

    public interface Model {
        /**
         * Reports through the callback the pre-process type the server chose, or fails with code
         * and message.
         */
        void loginPreProcess(String phone, JSONArray types, OnLoginPreProcessCallback callback);
    }

    public interface OnLoginPreProcessCallback {
        void success(int type);

        void failed(int code, String msg);
    }

    public interface Presenter {

        /**
         * loginViewType is the type asked for; View.showVerifyView gets the type the server chose.
         */
        void loginPreProcess(String phone, int loginViewType);
    }

    public interface View {

        void showVerifyView(String phone, int loginViewType);

        void dismissLoading();

        void showLoading();

        void showToast(int code, String msg);
    }
}
