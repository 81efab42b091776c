/*
 * Login entry that authorizes through an external app, using the shared third-party flow of its
 * base class and supplying its own layout, text, icon, login type and plugin class name. A login
 * request waits for checkPrivacyPolicyAccepted. It then reports a click event, checks whether the
 * app is installed, and hands that flag to executeAuthLogin.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.kwai;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.channel.ks.account.auth.base.BaseThirdPartyAuthLogin;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.views.KSLoginViewDisplay;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;
import com.teltatra.sdk.allin.channel.ks.utils.KSReport;

import java.util.HashMap;

public class KwaiAppPartyAuthLoginImpl extends BaseThirdPartyAuthLogin {

    private static final String TAG = "KwaiAppLoginViewType";

    public KwaiAppPartyAuthLoginImpl(KSLoginViewDisplay loginView) {
        super(loginView);
    }

    @Override
    public void loadMainLoginView() {
        super.loadMainLoginView();
        // Re-reads the view that super.loadMainLoginView just built so its background can be
        // changed, so the super call must come first.
        mMainLoginView = super.getMainLoginView();
        Activity activity = getLoginView().getActivity();
        ViewGroup llContent = mMainLoginView.findViewById(ResUtil.getId(getActivity(), "ll_content"));
        llContent.setBackgroundResource(ResUtil.getDrawable(activity, "allin_teltatra_kssdk_main_login_kwai_app_bg"));
    }

    @Override
    public int subLoginLayoutId() {
        return ResUtil.getLayout(getActivity(), "allin_teltatra_kssdk_sublogin_kwai_layout");
    }

    @Override
    public String mainLoginText() {
        return "快手授权登录";
    }

    @Override
    public String drawableIconId() {
        return "allin_teltatra_kssdk_main_login_kwai_app_icon";
    }

    @Override
    public LoginType getLoginType() {
        return LoginType.APP;
    }

    @Override
    public String loadPluginClassName() {
        // Returned as a fully qualified class name string, so renaming or moving that class has to
        // be mirrored here by hand.
        return "com.teltatra.sdk.allin.channel.ks.kuaishou.KwaiAppLoginImpl";
    }

    @Override
    public void login(boolean apiLogin) {
        // goLogin runs only when checkPrivacyPolicyAccepted invokes the callback; nothing here
        // reports or logs in directly.
        checkPrivacyPolicyAccepted(() -> goLogin(apiLogin));
    }

    private void goLogin(boolean noUiLogin) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("position", "1");
        params.put("loginType", getLoginType().value());
        KSReport.loginReport("allin_sdk_kwai_quick_login_click", params);
        boolean isInstalled = KSApiProxy.isKwaiAppInstall();
        Bundle extraData = new Bundle();
        // The install flag reaches executeAuthLogin only through this Bundle, under the key
        // installed_app.
        extraData.putBoolean("installed_app", isInstalled);
        executeAuthLogin(noUiLogin, extraData);
    }
}
