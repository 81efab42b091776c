/*
 * Drives identity verification between a view and the model: each request first shows the view's
 * loading state, then hands the inputs to the model with a callback that hides the loading state
 * and passes the result code and message back to the view. The two flows are ID card plus name,
 * and an Alipay auth code; only the Alipay flow also sends a statistics event with the result
 * code. Every view call is guarded, so a null view just skips the UI steps while the request still
 * runs.
 */
package com.teltatra.sdk.allin.channel.antiaddiction.usercertification.presenters;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.channel.antiaddiction.AntiAddictionReport;
import com.teltatra.sdk.allin.channel.antiaddiction.usercertification.contracts.IdentityVerifyContract;
import com.teltatra.sdk.allin.channel.antiaddiction.usercertification.models.IdentityVerifyModel;

import java.util.HashMap;

public class IdentityVerifyPresenter implements IdentityVerifyContract.Presenter {

    private static final String TAG = "AlipayVerifyPresenter";

    private final IdentityVerifyContract.Model mModel;
    private final IdentityVerifyContract.View mView;

    public IdentityVerifyPresenter(IdentityVerifyContract.View view) {
        this.mView = view;
        // The model is built here rather than injected, so every presenter owns its own
        // IdentityVerifyModel.
        this.mModel = new IdentityVerifyModel();
    }

    @Override
    public void identityCardVerify(String gameId, String gameToken, String cardNo, String name) {
        Flog.d(TAG, "start identityCardVerify");
        if (mView != null) {
            mView.showLoadingView();
        }
        // Loading is dismissed before the result is delivered, so the view can show its own result
        // UI over a cleared screen.
        mModel.requestIdentityCardVerify(gameId, gameToken, cardNo, name, (code, msg) -> {
            if (mView != null) {
                mView.dismissLoadingView();
                mView.identityCardVerifyResult(code, msg);
            }
        });
    }

    @Override
    public void alipayVerify(String authCode, String gameId, String gameToken) {
        Flog.d(TAG, "start alipayVerify");
        if (mView != null) {
            mView.showLoadingView();
        }
        mModel.requestAlipayVerify(authCode, gameId, gameToken, (code, msg) -> {
            //统计
            HashMap<String, Object> params = new HashMap<>();
            // The report is sent before the view null check, so the result is counted even when
            // there is no view to update.
            params.put("result", code);
            AntiAddictionReport.loginReport("allin_sdk_realname_zfb_auth_result", params);
            if (mView != null) {
                mView.dismissLoadingView();
                mView.alipayVerifyResult(code, msg);
            }
        });
    }
}
