package com.taptap.sdk.login;

import android.app.Activity;

import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;

/**
 * Stand-in of TapTap SDK v4's sign-in (com.taptap.sdk.login.TapTapLogin): not the real SDK, which
 * asks the user in the TapTap app. The user's answer is the one given by {@link #userAnswers}
 * before the login (true: grants, false: refuses); with no answer given the user backs out and
 * the login is cancelled. Before TapTapSdk.init the login fails.
 */
public class TapTapLogin {

    private static volatile TapTapAccount sCurrentAccount;
    private static volatile Boolean sUserAnswer;

    /**
     * What the user answers on the TapTap authorisation page at the next login.
     */
    public static void userAnswers(boolean grant) {
        sUserAnswer = grant;
    }

    public static TapTapAccount getCurrentTapAccount() {
        return sCurrentAccount;
    }

    public static void loginWithScopes(Activity activity, String[] scopes, TapTapCallback<TapTapAccount> callback) {
        Boolean answer = sUserAnswer;
        sUserAnswer = null;
        if (TapTapSdk.getOptions() == null) {
            callback.onFail(new TapTapException("TapTapSdk is not initialized"));
        } else if (answer == null) {
            callback.onCancel();
        } else if (!answer) {
            callback.onFail(new TapTapException("the user refused the authorization"));
        } else {
            // Each login makes a new open id here, while the real one stays the same for a user.
            sCurrentAccount = new TapTapAccount(TapTapSdk.getOptions().getClientId() + "-" + System.nanoTime(), scopes);
            callback.onSuccess(sCurrentAccount);
        }
    }

}
