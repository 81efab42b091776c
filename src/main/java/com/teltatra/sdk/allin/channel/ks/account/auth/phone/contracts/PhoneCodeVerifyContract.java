/*
 * Declares the contract for checking a verification code. The model checks a phone, uid and code,
 * with a bind-account flag, and answers through VerificationCallback with a token or an error
 * number and message. The presenter takes the same inputs, and the view gets matching success and
 * failure calls.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.phone.contracts;

public class PhoneCodeVerifyContract {
    public interface Model {
        void verificationCode(
                String phone,
                String uid,
                String code,
                boolean isBindAccount,
                VerificationCallback callback);

    }

    public interface VerificationCallback {
        void success(String token);

        void failed(int errNo, String msg);
    }

    /**
     * Reports the result of sending a code: nothing on success, an error number and message on
     * failure.
     */
    public interface SendCodeCallback {
        void success();

        void failed(int errno, String msg);
    }

    public interface Presenter {
        void verificationCode(
                String phone, String uid, String code, boolean isBindAccount);

    }

    public interface View {

        void verificationCodeSuccess(String token);

        void verificationCodeFailed(int errno, String msg);
    }
}
