/*
 * Runs phone-number-and-password login. It shows a loading overlay on the most recent valid
 * activity and calls the model. In each outcome it first reports the result, then removes the
 * overlay, then gives the view the token or the error. Reporting does not depend on the view, so
 * outcomes are still counted when no view is attached.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.phone.presenters;

import android.app.Activity;
import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.utils.NoneUtil;
import com.teltatra.sdk.allin.base.allinbase.views.view.LoadingView;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.contracts.PhonePasswordContract;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.models.PhonePasswordModel;
import com.teltatra.sdk.allin.channel.ks.utils.KSReport;

import java.util.HashMap;

public class PhonePasswordPresenter implements PhonePasswordContract.Presenter {

    private final PhonePasswordContract.View mView;
    private final PhonePasswordContract.Model mModel;

    public PhonePasswordPresenter(PhonePasswordContract.View view) {
        mView = view;
        mModel = new PhonePasswordModel();
    }


    @Override
    public void phonePasswordLogin(String phoneNumber, String password) {
        final LoadingView loadingView;
        // Without a valid activity no overlay is shown and loadingView stays null, which both
        // callbacks check before removing it.
        Activity activity = ActivityLifeCycleManager.ins().getLastActivity();
        if (NoneUtil.isValidActivity(activity)) {
            loadingView = LoadingView.show(activity, false);
        } else {
            loadingView = null;
        }
        mModel.phonePasswordLogin(phoneNumber, password, new PhonePasswordContract.PhonePasswordLoginCallback() {
            @Override
            public void success(String token) {
                // Result code 1 stands for success in the report; the failure path passes its code
                // and message instead.
                reportLoginResult(1, "");
                if (loadingView != null) {
                    loadingView.removeSelf();
                }
                if (mView != null) {
                    mView.phonePasswordLoginSuccess(token);
                }
            }

            @Override
            public void failed(int code, String errMsg) {
                reportLoginResult(code, errMsg);
                if (loadingView != null) {
                    loadingView.removeSelf();
                }
                if (mView != null) {
                    mView.phonePasswordLoginFailed(code, errMsg);
                }
            }
        });
    }

    /**
     * Builds the report payload with result always present and errorMsg only when non-empty, so a
     * success report carries just result 1.
     */
    private void reportLoginResult(int code, String errorMsg) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("result", code);
        if (!TextUtils.isEmpty(errorMsg)) {
            params.put("errorMsg", errorMsg);
        }
        KSReport.loginReport("allin_sdk_mobile_number_password_login_result", params);
    }
}
