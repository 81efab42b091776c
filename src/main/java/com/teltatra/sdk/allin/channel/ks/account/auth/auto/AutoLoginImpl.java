/*
 * Runs automatic login from cached credentials. login() reads the game id, token and login type
 * from AutoLoginHelper, reports that a local token is being used, and asks AutoLoginPresenter to
 * refresh the token. The presenter answers through loginSuccess or loginFailed. Each wraps the
 * outcome in a LoginResult, tags it with the no-UI flag and with this object as its source, and
 * hands it to the inherited result listener. This method shows no button, since its text, icon and
 * layout id are empty or zero.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.auto;

import com.teltatra.sdk.allin.channel.ks.account.beans.LoginResult;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.auth.auto.contracts.AutoLoginContract;
import com.teltatra.sdk.allin.channel.ks.account.auth.auto.presenters.AutoLoginPresenter;
import com.teltatra.sdk.allin.channel.ks.account.auth.base.BaseAuthLogin;
import com.teltatra.sdk.allin.channel.ks.account.views.KSLoginViewDisplay;
import com.teltatra.sdk.allin.channel.ks.utils.KSReport;

import org.json.JSONObject;

public class AutoLoginImpl extends BaseAuthLogin implements AutoLoginContract.View {

    private final AutoLoginPresenter mLoginPresenter;
    /**
     * Holds the flag from the latest login call, and every result is tagged with whatever value is
     * current when the result arrives.
     */
    private boolean mNoUiLogin;

    public AutoLoginImpl(KSLoginViewDisplay loginView) {
        super(loginView);
        mLoginPresenter = new AutoLoginPresenter(this);
    }

    @Override
    public String mainLoginText() {
        return "";
    }

    @Override
    public String drawableIconId() {
        return "";
    }

    @Override
    public int subLoginLayoutId() {
        return 0;
    }

    @Override
    public void login(boolean noUiLogin) {
        mNoUiLogin = noUiLogin;
        String cachedGameId = AutoLoginHelper.getInstance().getCachedGameId();
        String cacheToken = AutoLoginHelper.getInstance().getCacheToken();
        LoginType cacheLoginType = AutoLoginHelper.getInstance().getCacheLoginType();
        // The report is sent before the request, so it is recorded even when the refresh later
        // fails.
        KSReport.reportLocalToken(true, cacheLoginType);
        // Empty cached values are passed on unchanged, and no local check stops the request.
        mLoginPresenter.refreshToken(cachedGameId, cacheToken, cacheLoginType);
    }

    @Override
    public LoginType getLoginType() {
        return LoginType.AUTO;
    }

    @Override
    public void loginSuccess(JSONObject loginResult, LoginType realLoginType) {
        // optInt gives 0 when "result" is missing, so a response without that field yields code 0
        // and an empty message.
        int retCode = loginResult.optInt("result");
        String retMsg = loginResult.optString("error_msg", "");
        // Without a listener the result is dropped and nothing else reacts.
        if (mAuthLoginResultListener != null) {
            LoginResult loginAuthResult = new LoginResult(retCode, retMsg, loginResult, realLoginType);
            loginAuthResult.setNoUiLogin(mNoUiLogin);
            loginAuthResult.setAuthLoginSource(this);
            mAuthLoginResultListener.onResult(loginAuthResult);
        }
    }

    @Override
    public void loginFailed(int retCode, String retMsg, LoginType realLoginType) {
        if (mAuthLoginResultListener != null) {
            // Failures carry no JSON payload, only the code and message from the network layer.
            LoginResult loginAuthResult = new LoginResult(retCode, retMsg, null, realLoginType);
            loginAuthResult.setNoUiLogin(mNoUiLogin);
            loginAuthResult.setAuthLoginSource(this);
            mAuthLoginResultListener.onResult(loginAuthResult);
        }
    }
}
