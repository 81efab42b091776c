/*
 * Implements visitor login as the View half of a presenter pair. login records the no-UI flag,
 * waits for privacy-policy acceptance, then asks TouristLoginPresenter to log in; the presenter
 * answers through showLoading, dismissLoading, loginSuccess or loginFailed. On success, a new user
 * may first see a guest voucher with their name and game id when the allin options enable it, and
 * the result is delivered only after that view closes. Every outcome ends in loginCallback, which
 * wraps code, message and data in a LoginResult for the registered listener.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.tourist;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.res.LanguageUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameViewManager;
import com.teltatra.sdk.allin.channel.ks.account.auth.base.BaseAuthLogin;
import com.teltatra.sdk.allin.channel.ks.account.auth.tourist.contracts.TouristLoginContract;
import com.teltatra.sdk.allin.channel.ks.account.auth.tourist.presenters.TouristLoginPresenter;
import com.teltatra.sdk.allin.channel.ks.account.auth.tourist.views.GuestVoucherView;
import com.teltatra.sdk.allin.channel.ks.account.beans.LoginResult;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.views.KSLoginViewDisplay;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;

import org.json.JSONObject;

public class TouristAuthLoginImpl extends BaseAuthLogin implements TouristLoginContract.View {

    private static final String TAG = "TouristAuthLoginImpl";
    private final TouristLoginPresenter mLoginPresenter;
    /**
     * Set by login and read later in loginCallback, because the presenter's callbacks do not carry
     * it; each new login call overwrites it.
     */
    private boolean mNoUiLogin;

    public TouristAuthLoginImpl(KSLoginViewDisplay loginView) {
        super(loginView);
        // The presenter gets this instance as its view, so its callbacks land in the methods
        // below.
        mLoginPresenter = new TouristLoginPresenter(this);
    }


    @Override
    public String mainLoginText() {
        return LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_tourist_login");
    }

    @Override
    public void loadMainLoginView() {
        super.loadMainLoginView();

        Activity activity = getLoginView().getActivity();

        ViewGroup contentView = mMainLoginView.findViewById(ResUtil.getId(getActivity(), "ll_content"));
        contentView.setBackgroundResource(ResUtil.getDrawable(activity, "allin_teltatra_kssdk_main_login_tourist_bg"));
    }

    @Override
    public int subLoginLayoutId() {
        return ResUtil.getLayout(getActivity(), "allin_teltatra_kssdk_sublogin_tourist");
    }

    @Override
    public void login(boolean isNoUiLogin) {
        this.mNoUiLogin = isNoUiLogin;
        checkPrivacyPolicyAccepted(() -> goLogin());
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
    public void loginSuccess(JSONObject responseData) {
        // result defaults to 0 and error_msg to an empty string when absent.
        int result = responseData.optInt("result");
        String errorMsg = responseData.optString("error_msg");
        JSONObject allinOptionJSON = KSApiProxy.getAllinOptionJSON();
        // An absent option key counts as false, which skips the voucher.
        boolean enableGuestScreenshotView = allinOptionJSON.optBoolean("enable_anonymous_account_screenshot");
        boolean isNewUser = responseData.optBoolean("new_user");
        // Example: option true and new_user true shows the voucher; if either is false or missing,
        // the result goes straight to the listener.
        if (enableGuestScreenshotView && isNewUser) {
            showGuestVoucher(result, errorMsg, responseData);
        } else {
            loginCallback(result, errorMsg, responseData);
        }
    }

    private void showGuestVoucher(int result, String errorMsg, JSONObject data) {
        String guestName = data.optString("user_name");
        String guestGameId = data.optString("game_id");
        // Without a game id there is nothing to show, so the result is delivered at once.
        if (TextUtils.isEmpty(guestGameId)) {
            loginCallback(result, errorMsg, data);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(GuestVoucherView.GUEST_NAME_KEY, guestName);
        bundle.putString(GuestVoucherView.GAME_ID_KEY, guestGameId);
        GuestVoucherView view = new GuestVoucherView(bundle);
        // The result is delivered only when the voucher closes; until then the listener is not
        // called.
        view.setViewCloseListener(() -> loginCallback(result, errorMsg, data));
        KwaiFrameViewManager.getInstance().add(getActivity(), view);
    }

    @Override
    public void loginFailed(int errorCode, String errorMsg) {
        // Failures carry no response data, so the LoginResult gets null.
        loginCallback(errorCode, errorMsg, null);
    }

    private void loginCallback(int result, String errorMsg, JSONObject data) {
        // Without a listener the result is only logged and dropped.
        if (mAuthLoginResultListener == null) {
            Flog.e(TAG, "Tourist login AuthLoginResultListener is null");
            return;
        }
        LoginResult loginResult = new LoginResult(result, errorMsg, data, getLoginType());
        loginResult.setNoUiLogin(mNoUiLogin);
        // Records this instance as the source of the result.
        loginResult.setAuthLoginSource(this);
        mAuthLoginResultListener.onResult(loginResult);
    }

    @Override
    public String drawableIconId() {
        return "allin_teltatra_kssdk_main_login_tourist_icon";
    }
}
