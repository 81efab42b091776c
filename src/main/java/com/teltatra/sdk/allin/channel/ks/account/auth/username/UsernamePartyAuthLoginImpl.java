/*
 * Offers username and password login as one entry in the main login list, supplying its layout,
 * icon, label and the class name of the plugin that performs the login. Login first asks for
 * privacy policy acceptance, and only a positive click runs executeAuthLogin with a Bundle of
 * flags. Phone login support depends on the game's own login list and a KSApiProxy flag. Switching
 * display resets the main login stack to a single input-phone entry.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.username;

import android.os.Bundle;

import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.channel.ks.account.auth.base.BaseAuthLogin;
import com.teltatra.sdk.allin.channel.ks.account.auth.base.BaseThirdPartyAuthLogin;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.InputPhonePartyAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.PhoneQuickPartyAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.helpers.LoginTypeDisplayManager;
import com.teltatra.sdk.allin.channel.ks.account.interfaces.PrivacyCheckLoginListener;
import com.teltatra.sdk.allin.channel.ks.account.views.KSLoginViewDisplay;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;

import java.util.List;

public class UsernamePartyAuthLoginImpl extends BaseThirdPartyAuthLogin {

    public UsernamePartyAuthLoginImpl(KSLoginViewDisplay loginView) {
        super(loginView);
    }

    @Override
    public int subLoginLayoutId() {
        return ResUtil.getLayout(getActivity(), "allin_teltatra_kssdk_sublogin_username");
    }

    @Override
    public void login(boolean isNoUILogin) {
        // The flag is true only for a UI login whose top stack entry, read with peek and not
        // removed, is the phone quick login.
        boolean isPhoneQuickAuth = false;
        if (!isNoUILogin && !LoginTypeDisplayManager.getInstance().getMainLoginViewTypeStack().isEmpty()) {
            BaseAuthLogin authLogin = LoginTypeDisplayManager.getInstance().getMainLoginViewTypeStack().peek();
            if (authLogin instanceof PhoneQuickPartyAuthLoginImpl) {
                isPhoneQuickAuth = true;
            }
        }

        boolean supportPhoneLogin = getSupportPhoneLogin();
        // Captured as effectively final copies so the anonymous listener can use them after login
        // returns.
        boolean finalIsPhoneQuickAuth = isPhoneQuickAuth;
        checkPrivacyPolicyAccepted(new PrivacyCheckLoginListener() {
            @Override
            public void onPositiveClick() {
                Bundle data = new Bundle();
                data.putBoolean("no_ui_login", isNoUILogin);
                data.putBoolean("support_phone_login", supportPhoneLogin);
                // The value is true only for a UI login not reached from phone quick login; for
                // example, a UI login with phone quick login on top gives false.
                data.putBoolean("privacy_check_status", !finalIsPhoneQuickAuth && !isNoUILogin);
                // This runs only on a positive click; otherwise login starts nothing here.
                executeAuthLogin(isNoUILogin, data);
            }
        });
    }

    /**
     * A null or empty game list, or one containing "phone", defers to KSApiProxy; a list such as
     * ["username"] gives false.
     */
    private boolean getSupportPhoneLogin() {
        List<String> authList = LoginTypeDisplayManager.getInstance().getGameSpecifiedLoginList();
        if (authList == null || authList.isEmpty()) {
            return KSApiProxy.isShowBlackTagLogin();
        } else if (authList.contains("phone")) {
            return KSApiProxy.isShowBlackTagLogin();
        }
        return false;
    }

    @Override
    public LoginType getLoginType() {
        return LoginType.USERNAME;
    }

    @Override
    public void changeLoginDisplay(LoginType toLoginType, String phone) {
        // The stack is cleared first, so no earlier login type remains when the input-phone view,
        // prefilled with phone, is set.
        LoginTypeDisplayManager.getInstance().getMainLoginViewTypeStack().clear();
        LoginTypeDisplayManager.getInstance().changeMainLoginViewType(new InputPhonePartyAuthLoginImpl(getLoginView(), phone));
    }

    @Override
    public String drawableIconId() {
        return "allin_teltatra_kssdk_main_login_username_icon";
    }

    @Override
    public String loadPluginClassName() {
        return "com.teltatra.sdk.allin.channel.ks.username.UsernameLoginImpl";
    }

    @Override
    public String mainLoginText() {
        return "账密登录";
    }
}
