/*
 * Offers login through the Kwai app. It restyles the inherited main view's content area and
 * supplies the sub-login layout, icon, label, login type and plugin class name that the base class
 * asks for. A login request first goes through the privacy check; goLogin runs directly when the
 * check passes, or later from the callback given to it. goLogin reports the click and hands off to
 * the inherited executeOAuthLogin with a bundle saying whether the app is installed.
 */
package com.teltatra.sdk.allin.channel.ks.account.oauth.kwai;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.oauth.base.BaseThirdOAuthLogin;
import com.teltatra.sdk.allin.channel.ks.account.views.KSLoginViewDisplay;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;
import com.teltatra.sdk.allin.channel.ks.utils.KSReport;

import java.util.HashMap;

public class KwaiAppOAuthLoginImpl extends BaseThirdOAuthLogin {

    private static final String TAG = "KwaiAppLoginViewType";

    public KwaiAppOAuthLoginImpl(KSLoginViewDisplay loginView) {
        super(loginView);
    }

    @Override
    public void loadMainLoginView() {

        super.loadMainLoginView();

        // The base call above builds the view, so it can only be fetched after that call; the
        // field is then used for the lookup below.
        mMainLoginView = super.getMainLoginView();

        Activity activity = getLoginView().getActivity();

        // The "ll_content" group must exist in the inherited layout, or findViewById returns null
        // and setting the background throws.
        ViewGroup viewGroup = mMainLoginView.findViewById(ResUtil.getId(getActivity(), "ll_content"));
        viewGroup.setBackgroundResource(ResUtil.getDrawable(activity, "allin_teltatra_kssdk_main_login_kwai_app_bg"));

        // Called only after the background change, so the view is finished when completion is
        // signalled.
        loadMainViewFinish();
    }

    @Override
    public int subLoginLayoutId() {
        return ResUtil.getLayout(getActivity(), "allin_teltatra_kssdk_sublogin_kwai_layout");
    }

    @Override
    public String drawableIconId() {
        return "allin_teltatra_kssdk_main_login_kwai_app_icon";
    }

    @Override
    public String mainLoginText() {
        return "快手授权登录";
    }

    @Override
    public LoginType getLoginType() {
        return LoginType.APP;
    }

    @Override
    public String loadPluginClassName() {
        return "com.teltatra.sdk.allin.channel.ks.kuaishou.KwaiAppLoginImpl";
    }

    @Override
    public void login(boolean noUiLogin) {

        // When checkPrivacy returns false, the lambda runs goLogin later instead of this direct
        // call.
        if (checkPrivacy(false, () -> goLogin(noUiLogin))) {
            goLogin(noUiLogin);
        }
    }

    private void goLogin(boolean noUiLogin) {

        HashMap<String, Object> reportParam = new HashMap<String, Object>();
        reportParam.put("position", "1");
        reportParam.put("loginType", getLoginType().value());
        KSReport.loginReport("allin_sdk_kwai_quick_login_click", reportParam);

        // Put under "installed_app" so the OAuth executor can choose a path based on whether the
        // app is present.
        boolean installedKwai = KSApiProxy.isKwaiAppInstall();

        Bundle bundle = new Bundle();
        bundle.putBoolean("installed_app", installedKwai);

        executeOAuthLogin(noUiLogin, bundle);
    }
}
