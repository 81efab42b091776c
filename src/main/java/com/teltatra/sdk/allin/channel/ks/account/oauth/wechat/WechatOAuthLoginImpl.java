/*
 * Handles WeChat login on the main login screen. Its main view gets a WeChat background on the
 * ll_content container. Login runs the privacy check, then calls executeOAuthLogin with no extras
 * only when WeChat is installed; otherwise it shows a localized error toast.
 */
package com.teltatra.sdk.allin.channel.ks.account.oauth.wechat;

import android.app.Activity;
import android.view.ViewGroup;

import com.teltatra.sdk.allin.base.allinbase.utils.ToastManager;
import com.teltatra.sdk.allin.base.allinbase.utils.res.LanguageUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.helpers.AppInstallHelper;
import com.teltatra.sdk.allin.channel.ks.account.oauth.base.BaseThirdOAuthLogin;
import com.teltatra.sdk.allin.channel.ks.account.views.KSLoginViewDisplay;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;

public class WechatOAuthLoginImpl extends BaseThirdOAuthLogin {

	public WechatOAuthLoginImpl(KSLoginViewDisplay loginFrameView) {
		super(loginFrameView);
	}

	@Override
	public void loadMainLoginView() {
		super.loadMainLoginView();
		// Keeps the main view built by the base class in mMainLoginView, so the background can be
		// set on its child container.
		mMainLoginView = super.getMainLoginView();
		Activity context = getLoginView().getActivity();
		// There is no null check, so the sublayout must contain a ViewGroup with id
		// ll_content.
		ViewGroup contentView = mMainLoginView.findViewById(ResUtil.getId(getActivity(), "ll_content"));
		contentView.setBackgroundResource(ResUtil.getDrawable(context, "allin_teltatra_kssdk_main_login_wechat_bg"));
		loadMainViewFinish();
	}

	@Override
	public int subLoginLayoutId() {
		return ResUtil.getLayout(getActivity(), "allin_teltatra_kssdk_sublogin_wechat");
	}

	@Override
	public void login(final boolean noUiLogin) {
		// If checkPrivacy returns true, login goes on now; otherwise the lambda runs goLogin later
		// from the listener.
		if (checkPrivacy(false, () -> goLogin(noUiLogin))) {
			goLogin(noUiLogin);
		}
	}

	private void goLogin(boolean noUiLogin){
		// The install check runs on each attempt, including a deferred one, so it reflects whether
		// WeChat is installed at that moment.
		if (AppInstallHelper.wechatInstalled(KSApiProxy.getContext())) {
			executeOAuthLogin(noUiLogin, null);
		}else{
			ToastManager.showToast(KSApiProxy.getContext(), LanguageUtil.getString(KSApiProxy.getContext(), "allin_teltatra_kssdk_wx_login_error"));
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
		return "微信登录";
	}

	@Override
	public String loadPluginClassName() {
		return "com.teltatra.sdk.allin.channel.ks.wechat.WechatLoginImpl";
	}

}
