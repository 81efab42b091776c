/*
 * Provides the TapTap login option, which inflates its own sub-login layout and restyles the main
 * login view with a TapTap background. It starts executeOAuthLogin with a bundle asking for the
 * "tap_login" scope. Login goes through checkPrivacy first, and the same goLogin runs either
 * directly or through the callback handed to checkPrivacy.
 */
package com.teltatra.sdk.allin.channel.ks.account.oauth.taptap;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.oauth.base.BaseThirdOAuthLogin;
import com.teltatra.sdk.allin.channel.ks.account.views.KSLoginViewDisplay;

public class TapTapOAuthLoginImpl extends BaseThirdOAuthLogin {

    private static final String TAG = "TapTapLoginType";

    public TapTapOAuthLoginImpl(KSLoginViewDisplay frameView) {
        super(frameView);
    }

    @Override
    public int subLoginLayoutId() {
        return ResUtil.getLayout(getActivity(), "allin_teltatra_kssdk_sublogin_tap");
    }

    @Override
    public void loadMainLoginView() {
        super.loadMainLoginView();
        // Stores the base view in mMainLoginView before "ll_content" is looked up inside it.
        // loadMainViewFinish comes only after the background is set.
        mMainLoginView = super.getMainLoginView();
        Activity context = getLoginView().getActivity();
        ViewGroup contentView = mMainLoginView.findViewById(ResUtil.getId(getActivity(), "ll_content"));
        contentView.setBackgroundResource(ResUtil.getDrawable(context, "allin_teltatra_kssdk_main_login_taptap_bg"));
        loadMainViewFinish();
    }

    @Override
    public void login(boolean noUiLogin) {
        // goLogin is called directly only when checkPrivacy returns true. The lambda passed in
        // captures noUiLogin, so if checkPrivacy invokes it, the same mode is used.
        if (checkPrivacy(false, () -> goLogin(noUiLogin))) {
            goLogin(noUiLogin);
        }
    }

    private void goLogin(boolean noUiLogin) {
        Bundle bundle = new Bundle();
        // This scope is the only option placed in the bundle that executeOAuthLogin receives.
        bundle.putString("tap_request_scope", "tap_login");
        executeOAuthLogin(noUiLogin, bundle);
    }

    @Override
    public LoginType getLoginType() {
        return LoginType.TapTap;
    }

    @Override
    public String drawableIconId() {
        return "allin_teltatra_kssdk_main_login_taptap_icon";
    }

    @Override
    public String loadPluginClassName() {
        return "com.teltatra.sdk.allin.channel.ks.taptap.TapTapLoginImpl";
    }

    @Override
    public String mainLoginText() {
        return "登录";
    }
}
