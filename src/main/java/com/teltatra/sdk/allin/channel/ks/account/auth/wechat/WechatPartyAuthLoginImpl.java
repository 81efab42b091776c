/*
 * Supplies the WeChat-specific pieces of a third-party login screen that the base class builds: a
 * background drawable for the content area, the sub-login layout, the icon name, the button text,
 * the login type and a plugin class name. A login request first waits for the privacy policy to be
 * accepted. It then checks whether WeChat is installed. If it is, it hands off to the base class's
 * authorization with no extra data; otherwise it shows a localized error toast and does nothing
 * else.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.wechat;

import android.app.Activity;
import android.content.Context;

import com.teltatra.sdk.allin.base.allinbase.utils.ToastManager;
import com.teltatra.sdk.allin.base.allinbase.utils.res.LanguageUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.channel.ks.account.auth.base.BaseThirdPartyAuthLogin;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.helpers.AppInstallHelper;
import com.teltatra.sdk.allin.channel.ks.account.views.KSLoginViewDisplay;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;

public class WechatPartyAuthLoginImpl extends BaseThirdPartyAuthLogin {


    public WechatPartyAuthLoginImpl(KSLoginViewDisplay loginView) {
        super(loginView);
    }

    @Override
    public void loadMainLoginView() {
        super.loadMainLoginView();
        // Taken from the base class after its own load step, so the background change below works
        // on the view that step produced.
        mMainLoginView = super.getMainLoginView();
        Activity activity = getLoginView().getActivity();

        // The id is resolved with getActivity() while the drawable uses the login view's activity;
        // both go through ResUtil name lookups.
        mMainLoginView.findViewById(ResUtil.getId(getActivity(), "ll_content")).setBackgroundResource(ResUtil.getDrawable(activity, "allin_teltatra_kssdk_main_login_wechat_bg"));
    }

    @Override
    public int subLoginLayoutId() {
        return ResUtil.getLayout(getActivity(), "allin_teltatra_kssdk_sublogin_wechat");
    }

    @Override
    public void login(boolean noUiLogin) {
        // goLogin runs only from the privacy-policy callback, so a user who never accepts never
        // reaches the install check.
        checkPrivacyPolicyAccepted(() -> goLogin(noUiLogin));
    }


    private void goLogin(boolean noUiLogin) {
        Context context = KSApiProxy.getContext();
        // The check uses the SDK-wide context from KSApiProxy rather than the login activity, so
        // it works even if no activity is passed in.
        if (AppInstallHelper.wechatInstalled(context)) {
            // The null argument means no extra data is passed along with the WeChat authorization.
            executeAuthLogin(noUiLogin, null);
        } else {
            ToastManager.showToast(context,
                    LanguageUtil.getString(context, "allin_teltatra_kssdk_wx_login_error"));
        }
    }

    @Override
    public LoginType getLoginType() {
        return LoginType.WECHAT;
    }

    @Override
    public String drawableIconId() {
        return "allin_teltatra_kssdk_main_login_wechat_icon";
    }

    @Override
    public String mainLoginText() {
        // The button text is a fixed literal and does not go through LanguageUtil, unlike the
        // error toast above.
        return "微信登录";
    }


    @Override
    public String loadPluginClassName() {
        return "com.teltatra.sdk.allin.channel.ks.wechat.WechatLoginImpl";
    }
}
