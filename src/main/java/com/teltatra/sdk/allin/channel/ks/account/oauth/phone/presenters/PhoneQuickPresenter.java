/*
 * Runs one-tap phone login through its own PhoneQuickModel and reports the outcome to the view,
 * hiding the loading state before either a success token or a failure code. The model answers with
 * one of two success forms, and both end in the same phoneAuthSuccess call.
 */
package com.teltatra.sdk.allin.channel.ks.account.oauth.phone.presenters;

import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.contracts.PhoneQuickContract;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.models.PhoneQuickModel;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneQuickPresenter implements PhoneQuickContract.Presenter {

    private static final String TAG = "PhoneQuickPresenter";

    private final PhoneQuickContract.View mView;

    private final PhoneQuickContract.Model mModel;

    public PhoneQuickPresenter(PhoneQuickContract.View view) {
        mView = view;
        mModel = new PhoneQuickModel();
    }

    /**
     * 按类型触发手机号快速登录流程
     *
     * @param loginType 登录类型
     */
    @Override
    public void phoneQuickLoginByType(final LoginType loginType) {

        if (mView != null) {
            mView.showLoading();
        }
        // 执行手机快捷登录流程
        mModel.phoneQuickLoginByType(loginType, new PhoneQuickContract.PhoneLoginCallback() {
            @Override
            public void success(String result) {
                // The token is read from the result JSON under the passport SID followed by "_st";
                // with an SID of "sid" the key is "sid_st". Malformed JSON or a missing key leaves
                // stToken as "", and success is still reported with that empty string.
                String stToken = "";
                try {
                    JSONObject resultObj = new JSONObject(result);
                    stToken = resultObj.optString(KSApiProxy.getPassportSID() + "_st");
                } catch (JSONException ignored) {

                }

                if (mView != null) {
                    mView.dismissLoading();
                    mView.phoneAuthSuccess(stToken);
                }
            }

            @Override
            public void success2(String authCode) {
                // The auth code is forwarded as is through the same view method as the st token,
                // so the view gets a plain string either way and cannot tell the two forms apart.
                if (mView != null) {
                    mView.dismissLoading();
                    mView.phoneAuthSuccess(authCode);
                }
            }

            @Override
            public void failed(int errorCode, String errorMsg) {
                if (mView != null) {
                    mView.dismissLoading();
                    mView.phoneAuthFailed(errorCode, errorMsg);
                }
            }

        });

    }

}
