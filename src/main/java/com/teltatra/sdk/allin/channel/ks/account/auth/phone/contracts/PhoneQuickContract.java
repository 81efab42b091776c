/*
 * Declares the contract for one-tap phone login: the model takes only a callback and answers with
 * a token or with an error number, message and server-error flag.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.phone.contracts;

public class PhoneQuickContract {
    public interface Model {
        void phoneQuickLogin(PhoneLoginCallback callback);
    }

    public interface PhoneLoginCallback {

        void success(String token);

        /**
         * PhoneQuickPartyAuthLoginImpl falls back to code login only when isServerError is false.
         */
        void failed(int errno, String msg, boolean isServerError);
    }

    public interface Presenter {
        void phoneQuickLogin();
    }

    public interface View {

        void phoneAuthSuccess(String token);

        void phoneAuthFailed(int errNo, String msg, boolean isServerError);

        void showLoading();

        void dismissLoading();
    }
}
