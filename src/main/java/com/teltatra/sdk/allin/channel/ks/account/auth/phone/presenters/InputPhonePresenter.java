/*
 * Starts login pre-processing for a typed phone number. It shows loading and asks the model which
 * login type applies. On success it reports the outcome, remembers an SMS send time for the
 * code-based types, and opens the verify screen for the returned type; on failure it reports and
 * shows the error. The view may be null, so each view call is guarded, while reporting and saving
 * the time still run.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.phone.presenters;

import android.text.TextUtils;

import com.teltatra.sdk.allin.channel.ks.account.auth.phone.contracts.InputPhoneContract;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.models.InputPhoneModel;
import com.teltatra.sdk.allin.channel.ks.account.helpers.VerifyCodeHelper;
import com.teltatra.sdk.allin.channel.ks.utils.KSReport;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * 手机号码输入界面的 Presenter
 */
public class InputPhonePresenter implements InputPhoneContract.Presenter {
    private final InputPhoneContract.View mView;

    private final InputPhoneContract.Model mModel;

    public static final int PHONE_SMS_CODE_LOGIN = 1;
    public static final int PHONE_PASSWORD_LOGIN = 2;
    public static final int NEW_DEVICE_PHONE_LOGIN = 3;

    public InputPhonePresenter(InputPhoneContract.View view) {
        mView = view;
        mModel = new InputPhoneModel();
    }

    @Override
    public void loginPreProcess(final String phoneNumber, int mode) {
        if(mView != null) {
            mView.showLoading();
        }
        JSONArray supportLoginPreProcessTypes = new JSONArray();
        // The requested mode goes first and SMS code login is always appended as the fallback:
        // mode 2 gives [2, 1], while mode 1 gives just [1] with no duplicate.
        if (mode != PHONE_SMS_CODE_LOGIN) {
            supportLoginPreProcessTypes.put(mode);
        }
        supportLoginPreProcessTypes.put(PHONE_SMS_CODE_LOGIN);
        mModel.loginPreProcess(phoneNumber, supportLoginPreProcessTypes, new InputPhoneContract.OnLoginPreProcessCallback() {
            @Override
            public void success(int type) {
                reportSendCodeResult(1, "", type);
                // VerifyCodeHelper records a last time for phoneNumber only for the SMS code and
                // NEW_DEVICE types, and not for password login.
                if(type == PHONE_SMS_CODE_LOGIN || type == NEW_DEVICE_PHONE_LOGIN) {
                    VerifyCodeHelper.getInstance().saveLastTime(phoneNumber);
                }
                if (mView == null) {
                    return;
                }
                mView.dismissLoading();
                mView.showVerifyView(phoneNumber, type);
            }

            @Override
            public void failed(int code, String errMsg) {
                // Type -1 marks a failed attempt in the report, since no login type was chosen.
                reportSendCodeResult(code, errMsg, -1);
                if (mView != null) {
                    mView.dismissLoading();
                    mView.showToast(code, errMsg);
                }
            }
        });
    }

    /**
     * Sends one report per pre-process outcome: result is 1 on success or else the error code, and
     * errorMsg is added only when it is non-empty.
     */
    private void reportSendCodeResult(int code, String errorMsg, int type) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("result", code);
        params.put("type", type);
        if (!TextUtils.isEmpty(errorMsg)) {
            params.put("errorMsg", errorMsg);
        }
        KSReport.loginReport("allin_sdk_mobile_number_preprocess_result", params);
    }
}
