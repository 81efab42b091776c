/*
 * Declares the contract for phone-and-password login: the presenter takes phone and password, the
 * model answers through PhonePasswordLoginCallback with a token or an error number and message,
 * and the view gets matching success and failure calls.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.phone.contracts;

public class PhonePasswordContract {
    public interface Model {
        void phonePasswordLogin(String phone, String password, PhonePasswordLoginCallback callback);
    }

    public interface PhonePasswordLoginCallback {
        void success(String token);

        void failed(int errNo, String msg);
    }

    public interface Presenter {
        void phonePasswordLogin(String phone, String password);
    }

    public interface View {
        void phonePasswordLoginSuccess(String token);

        void phonePasswordLoginFailed(int errno, String msg);
    }
}
