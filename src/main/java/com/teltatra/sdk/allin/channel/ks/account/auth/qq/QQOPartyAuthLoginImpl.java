package com.teltatra.sdk.allin.channel.ks.account.auth.qq;

import android.app.Activity;
import android.view.ViewGroup;

import com.teltatra.sdk.allin.base.allinbase.utils.ToastManager;
import com.teltatra.sdk.allin.base.allinbase.utils.res.LanguageUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.helpers.AppInstallHelper;
import com.teltatra.sdk.allin.channel.ks.account.auth.base.BaseThirdPartyAuthLogin;
import com.teltatra.sdk.allin.channel.ks.account.views.KSLoginViewDisplay;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;

/**
 * QQ login runs through the plugin class named in loadPluginClassName. It does nothing unless the
 * QQ app is installed.
 */
public class QQOPartyAuthLoginImpl extends BaseThirdPartyAuthLogin {

    public QQOPartyAuthLoginImpl(KSLoginViewDisplay loginView) {
        super(loginView);
    }

    @Override
    public void loadMainLoginView() {
        super.loadMainLoginView();
        // mMainLoginView is refreshed from the base class before the lookup, so ll_content is
        // searched in the current view.
        mMainLoginView = super.getMainLoginView();
        Activity context = getLoginView().getActivity();
        ViewGroup contentView = mMainLoginView.findViewById(ResUtil.getId(getActivity(), "ll_content"));
        contentView.setBackgroundResource(ResUtil.getDrawable(context, "allin_teltatra_kssdk_main_login_qq_bg"));
    }

    @Override
    public int subLoginLayoutId() {
        return ResUtil.getLayout(getActivity(), "allin_teltatra_kssdk_sublogin_qq");
    }

    @Override
    public void login(boolean noUiLogin) {
        checkPrivacyPolicyAccepted(() -> goLogin(noUiLogin));
    }

    private void goLogin(boolean noUiLogin) {
        // When QQ is missing, the user sees only a toast. No result reaches the login listener
        // from this path.
        if (AppInstallHelper.qqInstalled(KSApiProxy.getContext())) {
            executeAuthLogin(noUiLogin, null);
        } else {
            ToastManager.showToast(KSApiProxy.getContext(), LanguageUtil.getString(KSApiProxy.getContext(), "allin_teltatra_kssdk_qq_login_error"));
        }
    }

    @Override
    public LoginType getLoginType() {
        return LoginType.QQ;
    }

    @Override
    public String drawableIconId() {
        return "allin_teltatra_kssdk_main_login_qq_icon";
    }

    @Override
    public String loadPluginClassName() {
        // This is loaded by name, so renaming or moving that class breaks QQ login without a
        // compile error.
        return "com.teltatra.sdk.allin.channel.ks.qq.QQLoginImpl";
    }

    @Override
    public String mainLoginText() {
        return "QQ登录";
    }
}
