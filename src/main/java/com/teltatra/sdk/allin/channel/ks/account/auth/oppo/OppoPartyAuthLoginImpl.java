/*
 * Login entry for LoginType.OPPO, built on the shared third-party flow of its base class. It
 * inflates its own main view, wires a tap on ll_content to login(false), and then calls
 * loadMainViewFinish. login reports a click event, then waits for checkPrivacyPolicyAccepted
 * before executeAuthLogin runs with no extra data. A successful result stores the account id
 * before the base callback runs.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.oppo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltatra.sdk.allin.base.allinbase.interfaces.SingleClickListener;
import com.teltatra.sdk.allin.base.allinbase.utils.MMKVUtils;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.channel.ks.account.auth.base.BaseThirdPartyAuthLogin;
import com.teltatra.sdk.allin.channel.ks.account.beans.LoginResult;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.views.KSLoginViewDisplay;
import com.teltatra.sdk.allin.channel.ks.utils.KSReport;

import org.json.JSONObject;

public class OppoPartyAuthLoginImpl extends BaseThirdPartyAuthLogin {

    public OppoPartyAuthLoginImpl(KSLoginViewDisplay loginView) {
        super(loginView);
    }

    @Override
    public void loadMainLoginView() {
        // Built here without calling super.loadMainLoginView; the only base step this method runs
        // is loadMainViewFinish at the end.
        mMainLoginView = LayoutInflater.from(getActivity())
                .inflate(ResUtil.getLayout(getActivity(), "allin_teltatra_kssdk_mainlogin_oppo_view"), null);
        ViewGroup llContent = mMainLoginView.findViewById(ResUtil.getId(getActivity(), "ll_content"));
        llContent.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                login(false);
            }
        });
        loadMainViewFinish();
    }

    @Override
    public String drawableIconId() {
        return "";
    }

    @Override
    public String mainLoginText() {
        return "";
    }

    @Override
    public int subLoginLayoutId() {
        return ResUtil.getLayout(getActivity(), "allin_teltatra_kssdk_sublogin_oppo");
    }

    @Override
    public LoginType getLoginType() {
        return LoginType.OPPO;
    }

    @Override
    public String loadPluginClassName() {
        return "com.teltatra.sdk.allin.channel.ks.oppo.OppoLoginImpl";
    }

    @Override
    public void login(boolean apiLogin) {
        // The click is reported before the privacy check, so it is logged even when the login does
        // not go on. KwaiAppPartyAuthLoginImpl reports only after the check.
        KSReport.loginReport("allin_sdk_oppo_quick_login_click", null);
        checkPrivacyPolicyAccepted(() -> goLogin(apiLogin));
    }

    private void goLogin(boolean noUiLogin) {
        // null means no extra Bundle, unlike KwaiAppPartyAuthLoginImpl, which passes an install
        // flag.
        executeAuthLogin(noUiLogin,null);
    }

    /**
     * Keeps the OPPO account id of a successful login: the history login of this account later
     * goes on only while the union platform's system account is still this one.
     */
    @Override
    protected void callbackLoginResult(int code, String msg, JSONObject result, boolean noUiLogin, LoginResult.UnionPlatformAccountInfo unionPlatformInfo) {
        // Only code 1 saves the id; any other code, or a null unionPlatformInfo, leaves the
        // earlier stored value as it was.
        if (code == 1 && unionPlatformInfo != null) {
            MMKVUtils.saveString("all_config_channel", "union_oppo_account_id", unionPlatformInfo.getAccountId());
        }
        // The base callback runs after the save, so the stored id is already in place by the time
        // the base callback is called.
        super.callbackLoginResult(code, msg, result, noUiLogin, unionPlatformInfo);
    }

}
