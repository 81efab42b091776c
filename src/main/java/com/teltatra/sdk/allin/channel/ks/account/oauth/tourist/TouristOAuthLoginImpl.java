/*
 * Provides tourist login through a presenter instead of executeOAuthLogin. login checks privacy
 * and then asks TouristLoginPresenter to log in, while this class, as the contract View, supplies
 * the loading and result methods. The noUiLogin flag waits in a field between the request and the
 * result methods, because loginSuccess and loginFailed don't receive it. Both outcomes report the
 * code and message under "allin_sdk_tourist_account_signin_result". If a listener is set, both
 * then forward an OAuthLoginResult marked with this object as its source.
 */
package com.teltatra.sdk.allin.channel.ks.account.oauth.tourist;

import android.app.Activity;
import android.view.ViewGroup;

import com.teltatra.sdk.allin.base.allinbase.utils.res.LanguageUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.channel.ks.account.beans.OAuthLoginResult;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.oauth.base.BaseOAuthLogin;
import com.teltatra.sdk.allin.channel.ks.account.oauth.tourist.contracts.TouristLoginContract;
import com.teltatra.sdk.allin.channel.ks.account.oauth.tourist.presenters.TouristLoginPresenter;
import com.teltatra.sdk.allin.channel.ks.account.views.KSLoginViewDisplay;
import com.teltatra.sdk.allin.channel.ks.utils.KSReport;

import java.util.HashMap;

import org.json.JSONObject;

public class TouristOAuthLoginImpl extends BaseOAuthLogin implements TouristLoginContract.View {
    /**
     * Built with this instance as its contract View, so the presenter is tied to this login object
     * for its whole life.
     */
    private final TouristLoginPresenter mLoginPresenter = new TouristLoginPresenter(this);

    /**
     * Written in login before the presenter is asked, and read only when results are built. A
     * second login call before the first one answers overwrites it.
     */
    private boolean mNoUiLogin;

    public TouristOAuthLoginImpl(KSLoginViewDisplay frameView) {
        super(frameView);
    }

    @Override
    public String mainLoginText() {
        return LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_tourist_login");
    }

    @Override
    public void loadMainLoginView() {
        // Unlike the TapTap version, mMainLoginView is used without re-reading it from
        // getMainLoginView, so the base call must already have set it.
        super.loadMainLoginView();
        Activity context = getLoginView().getActivity();
        ViewGroup contentView = mMainLoginView.findViewById(ResUtil.getId(getActivity(), "ll_content"));
        contentView.setBackgroundResource(ResUtil.getDrawable(context, "allin_teltatra_kssdk_main_login_tourist_bg"));
        loadMainViewFinish();
    }

    @Override
    public int subLoginLayoutId() {
        return ResUtil.getLayout(getActivity(), "allin_teltatra_kssdk_sublogin_tourist");
    }

    @Override
    public void login(boolean noUiLogin) {
        mNoUiLogin = noUiLogin;
        // goLogin runs at once only if checkPrivacy returns true. The method reference lets
        // checkPrivacy run it otherwise, and the mode is still taken from mNoUiLogin.
        if (checkPrivacy(false, this::goLogin)) {
            goLogin();
        }
    }

    private void goLogin() {
        mLoginPresenter.touristLogin();
    }

    @Override
    public LoginType getLoginType() {
        return LoginType.VISITOR;
    }

    @Override
    public void showLoading() {
        // The null check skips the spinner when no login view is attached; dismissLoading does the
        // same.
        if (getLoginView() != null) {
            getLoginView().showLoading(false);
        }
    }

    @Override
    public void dismissLoading() {
        if (getLoginView() != null) {
            getLoginView().dismissLoading();
        }
    }

    @Override
    public void loginSuccess(JSONObject serverData) {
        // loginSuccess does not force a success code: resultCode is whatever the payload holds, or
        // 0 if "result" is absent, and errorMsg is "" if "error_msg" is absent.
        int resultCode = serverData.optInt("result");
        String errorMsg = serverData.optString("error_msg");

        // Reported before the listener check, so the event is logged even when no listener is set.
        reportTouristLogin(resultCode, errorMsg);

        if (mAuthLoginResultListener != null) {
            OAuthLoginResult result = new OAuthLoginResult(
                    resultCode,
                    errorMsg,
                    serverData,
                    getLoginType()
            );

            result.setNoUiLogin(mNoUiLogin);
            result.setAuthLoginSource(this);
            mAuthLoginResultListener.onResult(result);
        }
    }

    @Override
    public void loginFailed(int code, String msg) {
        reportTouristLogin(code, msg);

        if (mAuthLoginResultListener != null) {
            // Failures carry no server data, only the code and message passed to loginFailed.
            OAuthLoginResult result = new OAuthLoginResult(code, msg, null, getLoginType());

            result.setNoUiLogin(mNoUiLogin);
            result.setAuthLoginSource(this);
            mAuthLoginResultListener.onResult(result);
        }
    }

    private void reportTouristLogin(int resultCode, String errorMsg) {
        // Success and failure use the same errorCode and errorMsg keys under one event name, so
        // both outcomes share a single report shape.
        HashMap<String, Object> params = new HashMap<>();

        params.put("errorCode", resultCode);
        params.put("errorMsg", errorMsg);

        KSReport.loginReport("allin_sdk_tourist_account_signin_result", params);
    }

    @Override
    public String drawableIconId() {
        return "allin_teltatra_kssdk_main_login_tourist_icon";
    }
}
