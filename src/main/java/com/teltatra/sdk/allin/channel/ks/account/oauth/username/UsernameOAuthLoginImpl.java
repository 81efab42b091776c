/*
 * Handles username and password login on the main login screen. It reports the click, then works
 * out whether phone login is offered and whether the privacy check applies. It hands those flags
 * in a bundle to executeOAuthLogin, either at once when checkPrivacy returns true or later from
 * the listener. Switching the display empties the main-view stack and sets an input-phone login
 * carrying the requested type.
 */
package com.teltatra.sdk.allin.channel.ks.account.oauth.username;

import android.os.Bundle;

import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.helpers.LoginTypeDisplayManager;
import com.teltatra.sdk.allin.channel.ks.account.interfaces.PrivacyCheckLoginListener;
import com.teltatra.sdk.allin.channel.ks.account.oauth.base.BaseOAuthLogin;
import com.teltatra.sdk.allin.channel.ks.account.oauth.base.BaseThirdOAuthLogin;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.InputPhoneOAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.PhoneQuickOAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.views.KSLoginViewDisplay;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;
import com.teltatra.sdk.allin.channel.ks.utils.KSReport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsernameOAuthLoginImpl extends BaseThirdOAuthLogin {

    public UsernameOAuthLoginImpl(KSLoginViewDisplay loginFrameView) {
        super(loginFrameView);
    }

    @Override
    public void loadMainLoginView() {
        super.loadMainLoginView();
        // loadMainViewFinish runs after the base view is built, with no extra setup for this type.
        loadMainViewFinish();
    }

    @Override
    public int subLoginLayoutId() {
        return ResUtil.getLayout(getActivity(), "allin_teltatra_kssdk_sublogin_username");
    }

    @Override
    public void login(final boolean noUiLogin) {
        Map<String, Object> clickProperties = new HashMap<>();
        clickProperties.put("loginType", getLoginType().value());
        KSReport.loginReport("allin_sdk_login_loginchanel_click",clickProperties);

        final boolean isPhoneQuick;
        // The top of the main-view stack decides the privacy flag. A UI-less login or an absent
        // stack counts as not phone-quick.
        if (!noUiLogin && LoginTypeDisplayManager.getInstance().getMainLoginViewTypeStack() != null){
            BaseOAuthLogin oAuthLogin = LoginTypeDisplayManager.getInstance().getMainLoginViewTypeStack().peek();
            isPhoneQuick = oAuthLogin instanceof PhoneQuickOAuthLoginImpl;
        }else{
            isPhoneQuick = false;
        }

        final boolean supportPhoneLogin = getSupportPhoneLogin();

        // The return value of checkPrivacy chooses the path. True runs the login now; otherwise
        // the listener runs it after a positive click. Both branches therefore build the same
        // bundle.
        if (checkPrivacy(false, new PrivacyCheckLoginListener() {
            @Override
            public void onPositiveClick() {

                Bundle extras = new Bundle();
                extras.putBoolean("no_ui_login", noUiLogin);
                extras.putBoolean("support_phone_login", supportPhoneLogin);
                // privacy_check_status is true only for a UI login whose top main view is not
                // phone-quick. For example, noUiLogin=false with a username view on top gives
                // true, and a phone-quick view on top gives false.
                extras.putBoolean("privacy_check_status", !isPhoneQuick && !noUiLogin);
                executeOAuthLogin(noUiLogin, extras);
            }
        })) {
            Bundle extras = new Bundle();
            extras.putBoolean("no_ui_login", noUiLogin);
            extras.putBoolean("support_phone_login", supportPhoneLogin);
            extras.putBoolean("privacy_check_status", !isPhoneQuick && !noUiLogin);
            executeOAuthLogin(noUiLogin, extras);
        }


    }

    /**
     * Phone login is offered only when the black-tag flag is on, and a non-empty game list must
     * also contain "phone". For example, a list of [wechat] gives false even with the flag on,
     * while a null or empty list leaves the flag alone to decide.
     */
    private boolean getSupportPhoneLogin(){
        List<String> supportLists = LoginTypeDisplayManager.getInstance().getGameSpecifiedLoginList();
        if (supportLists != null && !supportLists.isEmpty()){
            return supportLists.contains("phone") && KSApiProxy.isShowBlackTagLogin();
        }
        return KSApiProxy.isShowBlackTagLogin();
    }

    @Override
    public LoginType getLoginType() {
        return LoginType.USERNAME;
    }

    @Override
    public void changeLoginDisplay(LoginType loginType, String accountFirst) {
        // The stack is emptied before the new input-phone view is set, so no earlier main view
        // stays beneath it.
        LoginTypeDisplayManager.getInstance().getMainLoginViewTypeStack().clear();
        LoginTypeDisplayManager.getInstance().changeMainLoginViewType(new InputPhoneOAuthLoginImpl(getLoginView(), loginType, accountFirst));
    }

    @Override
    public String drawableIconId() {
        return "allin_teltatra_kssdk_main_login_username_icon";
    }

    @Override
    public String mainLoginText() {
        return "账密登录";
    }

    @Override
    public String loadPluginClassName() {
        return "com.teltatra.sdk.allin.channel.ks.username.UsernameLoginImpl";
    }

}
