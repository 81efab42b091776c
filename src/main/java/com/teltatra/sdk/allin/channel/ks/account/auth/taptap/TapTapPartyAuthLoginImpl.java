/*
 * Runs TapTap login through the shared third-party auth flow, gated on privacy-policy acceptance.
 * login waits for checkPrivacyPolicyAccepted to run its callback, then passes executeAuthLogin a
 * Bundle that requests the "tap_login" scope. It also supplies its own sub-login layout, icon and
 * plugin class, and gives the main view's content area a TapTap background.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.taptap;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.channel.ks.account.auth.base.BaseThirdPartyAuthLogin;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.views.KSLoginViewDisplay;

public class TapTapPartyAuthLoginImpl extends BaseThirdPartyAuthLogin {

    private static final String TAG = "TapTapLoginType";

    public TapTapPartyAuthLoginImpl(KSLoginViewDisplay loginView) {
        super(loginView);
    }

    @Override
    public int subLoginLayoutId() {
        return ResUtil.getLayout(getActivity(), "allin_teltatra_kssdk_sublogin_tap");
    }

    @Override
    public void loadMainLoginView() {
        super.loadMainLoginView();
        // Refreshes the field from the view the base class just loaded before "ll_content" is
        // looked up in it.
        mMainLoginView = super.getMainLoginView();
        Activity activity = getLoginView().getActivity();

        // findViewById returns null if the layout has no "ll_content", and the next line would
        // then throw.
        ViewGroup contentView = mMainLoginView.findViewById(ResUtil.getId(getActivity(), "ll_content"));
        contentView.setBackgroundResource(ResUtil.getDrawable(activity, "allin_teltatra_kssdk_main_login_taptap_bg"));
    }

    @Override
    public void login(boolean isNoUiLogin) {
        // The login starts only when checkPrivacyPolicyAccepted invokes this callback.
        checkPrivacyPolicyAccepted(() -> goLogin(isNoUiLogin));
    }

    private void goLogin(boolean isNoUiLogin) {
        Bundle bundle = new Bundle();
        bundle.putString("tap_request_scope", "tap_login");
        executeAuthLogin(isNoUiLogin, bundle);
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
