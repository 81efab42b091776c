/*
 * Runs a guest login through the model and shows a loading indicator until the model calls back.
 * Either callback first reports the outcome to KSReport, then hides the loading indicator and
 * tells the view the outcome. A success callback counts as a login only when its "result" field is
 * 1; any other value goes to loginFailed. Every view call is guarded, so a null view still gets
 * the report.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.tourist.presenters;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.channel.ks.account.auth.base.OAuthLoginCallback;
import com.teltatra.sdk.allin.channel.ks.account.auth.tourist.contracts.TouristLoginContract;
import com.teltatra.sdk.allin.channel.ks.account.auth.tourist.models.TouristLoginModel;
import com.teltatra.sdk.allin.channel.ks.utils.KSReport;

import java.util.HashMap;

import org.json.JSONObject;

public class TouristLoginPresenter implements TouristLoginContract.Presenter {
    private static final String TAG = "TouristLoginPresenter";

    private final TouristLoginContract.View mView;
    private final TouristLoginContract.Model mModel;

    public TouristLoginPresenter(TouristLoginContract.View view) {
        mView = view;
        mModel = new TouristLoginModel();
    }

    @Override
    public void touristLogin() {
        Flog.d(TAG, "start tourist login");
        if (mView != null) {
            mView.showLoading();
        }
        mModel.touristLogin(new OAuthLoginCallback() {
            @Override
            public void success(JSONObject resp) {
                // A null response becomes an empty object, so optInt and optString give 0 and ""
                // and the view receives loginFailed(0, "").
                if (resp == null) {
                    resp = new JSONObject();
                }
                // For example, {"result":2,"error_msg":"x"} is reported as code 2 and then passed
                // to loginFailed(2, "x").
                int status = resp.optInt("result");
                String errMsg = resp.optString("error_msg");

                reportTouristLogin(status, errMsg);

                if (mView != null) {
                    mView.dismissLoading();
                    if (status == 1) {
                        mView.loginSuccess(resp);
                    } else {
                        mView.loginFailed(status, errMsg);
                    }
                }
            }

            @Override
            public void failed(int code, String msg) {
                reportTouristLogin(code, msg);
                if (mView != null) {
                    mView.dismissLoading();
                    mView.loginFailed(code, msg);
                }
            }
        });
    }

    /**
     * Server replies and transport failures share one event name, so a successful login is
     * reported with errorCode 1 and errorMsg taken from "error_msg".
     */
    private void reportTouristLogin(int code, String msg) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("errorCode", code);
        param.put("errorMsg", msg);
        KSReport.loginReport("allin_sdk_tourist_account_signin_result", param);
    }
}
