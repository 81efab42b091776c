/*
 * Drives the account login flow for the SDK and holds the session it produces. login() either
 * resumes from a cached token or dispatches to a panel or direct (API) login. Every result returns
 * through parseLoginResponse. That method caches tokens and history, runs a logoff check and then
 * reports to the stored LoginCallback. The singleton's mutable fields (callback, requested login
 * type, login view, success result) are shared by all these asynchronous steps. Later calls such
 * as logout, logoff and the account screens read the stored success result, so they only act after
 * a successful login.
 */
package com.teltatra.sdk.allin.channel.ks.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;

import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiNetException;
import com.teltatra.sdk.allin.base.allinbase.utils.NoneUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.ToastManager;
import com.teltatra.sdk.allin.base.allinbase.utils.res.LanguageUtil;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameView;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameViewManager;
import com.teltatra.sdk.allin.base.allinbase.views.view.AllinCommonDialog;
import com.teltatra.sdk.allin.base.allinbase.views.view.LoadingView;
import com.teltatra.sdk.allin.channel.ks.KSAccountCallbackManager;
import com.teltatra.sdk.allin.channel.ks.account.auth.auto.AutoLoginHelper;
import com.teltatra.sdk.allin.channel.ks.account.auth.auto.AutoLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.auth.base.BaseAuthLogin;
import com.teltatra.sdk.allin.channel.ks.account.auth.history.HistoryLoginPresenter;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.OperatorManager;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.interfaces.OnLoadPhoneListener;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.model.OperatorError;
import com.teltatra.sdk.allin.channel.ks.account.auth.taptap.TapTapPartyAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.beans.LoginResult;
import com.teltatra.sdk.allin.channel.ks.account.bind.views.AccountManagerView;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.helpers.LoginTypeDisplayManager;
import com.teltatra.sdk.allin.channel.ks.account.interfaces.ThirdPartyAuthorizer;
import com.teltatra.sdk.allin.channel.ks.account.request.LogoutRequest;
import com.teltatra.sdk.allin.channel.ks.account.utils.LoginTypeUtil;
import com.teltatra.sdk.allin.channel.ks.account.views.KSLoginViewDisplay;
import com.teltatra.sdk.allin.channel.ks.constants.Constant;
import com.teltatra.sdk.allin.channel.ks.constants.ConstantHOST;
import com.teltatra.sdk.allin.channel.ks.interfaces.LoginCallback;
import com.teltatra.sdk.allin.channel.ks.logoff.LoginLogoffAccountCallback;
import com.teltatra.sdk.allin.channel.ks.logoff.LogoffAccountManager;
import com.teltatra.sdk.allin.channel.ks.logoff.LogoffResult;
import com.teltatra.sdk.allin.channel.ks.union.UnionPlatformManager;
import com.teltatra.sdk.allin.channel.ks.user.KSUserInfoManager;
import com.teltatra.sdk.allin.channel.ks.user.infos.AllinUserInfo;
import com.teltatra.sdk.allin.channel.ks.user.interfaces.QueryUserInfoListener;
import com.teltatra.sdk.allin.channel.ks.user.usercenter.KSUserCenterManager;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;
import com.teltatra.sdk.allin.channel.ks.utils.KSReport;

import java.util.List;

import org.json.JSONObject;

/**
 * Process-wide singleton, created lazily by the holder class on first getInstance() call; all
 * login state lives in its instance fields rather than being passed between steps.
 */
public class KSOAuthLoginManager {
    private static final String TAG = KSOAuthLoginManager.class.getSimpleName();

    /**
     * Overwritten on each login() call, so only the most recent caller receives results; every use
     * is null-checked.
     */
    private LoginCallback mLoginCallback;
    /**
     * Kept so failure and retry paths can re-run loginDistribute with the same String, List or
     * other value the game passed to login().
     */
    private Object mGameSpecifiedLoginType;

    /**
     * Set only in doLoginSuccess and cleared to null in logout; the getters and isLoginSuccess
     * derive all session data from it.
     */
    private LoginResult mLoginSuccessResult;

    /**
     * Reused across retries while still attached to an activity; finishLoginView removes it by
     * group id.
     */
    private KSLoginViewDisplay mLoginView;


    private KSOAuthLoginManager() {
    }

    public static KSOAuthLoginManager getInstance() {
        return LoginManagerHolder.INSTANCE;
    }

    private static class LoginManagerHolder {
        private static KSOAuthLoginManager INSTANCE = new KSOAuthLoginManager();
    }

    /**
     * Stores the callback and type before any async work, because both later paths read the fields
     * rather than these parameters.
     */
    public void login(Activity activity, Object loginType, LoginCallback loginCallback) {
        mGameSpecifiedLoginType = loginType;
        mLoginCallback = loginCallback;
        // When the union platform is supported, an account id from it is required first; an empty
        // id ends the flow with code 10060 and never shows any UI.
        if (UnionPlatformManager.getInstance().supportUnionPlatform()) {
            UnionPlatformManager.getInstance().getAccountId(activity, accountId -> {
                if (TextUtils.isEmpty(accountId)) {
                    loginCallback.onResult(new LoginResult(10060, "device system account not login", null, null));
                } else {
                    doKSLogin(activity, loginType);
                }
            });
        } else {
            doKSLogin(activity, loginType);
        }
    }

    private void doKSLogin(Activity activity, Object loginType) {
        // A non-empty cached token triggers the auto-login path, which ignores loginType entirely;
        // only when no token is cached is the absence reported and the requested type dispatched.
        if (!TextUtils.isEmpty(AutoLoginHelper.getInstance().getCacheToken())) {
            AutoLoginImpl autoLogin = new AutoLoginImpl(null);
            autoLogin.setAuthLoginResultListener(authLoginResult -> parseLoginResponse(activity, authLoginResult));
            autoLogin.login(false);
        } else {
            KSReport.reportLocalToken(false, LoginType.UNKNOWN);
            loginDistribute(activity, loginType);
        }
    }

    /**
     * 登录类型分发
     * 登录分发：1：默认显示登录页面如何游戏不指定登录类型就默认显示登录试图
     * 2：接入API登录不显示登录控制面板。比如游戏个中心登录不显示登录面板，
     * 直接登录华为或者其他第三方登录
     * 3：游戏指定返回控制登录面板内容
     */
    private void loginDistribute(Activity activity, Object loginType) {
        Flog.v(TAG, "loginDistribute loginType=" + loginType);
        // Example: "phone" goes to apiLogin, which reroutes it to the panel with that preset; a
        // List is handed to LoginTypeDisplayManager and the default panel opens; null or any other
        // object opens the default panel.
        if (loginType instanceof String) {
            apiLogin(activity, (String) loginType);
        } else if (loginType instanceof List) {
            List loginTypeList = (List) loginType;
            LoginTypeDisplayManager.getInstance().setGameSpecifiedLoginList(loginTypeList);
            panelLogin(activity, null);
        } else {
            panelLogin(activity, null);
        }
    }

    private void panelLogin(Activity activity, final String loginTypeStr) {
        Flog.v(TAG, "panelLogin loginTypeStr=" + loginTypeStr);
        // The non-cancelable loading view covers the phone prefetch; both listener outcomes remove
        // it and open the panel, so a prefetch failure never blocks login.
        LoadingView loading = LoadingView.show(activity, false);
        //先预取手机号，无论成功与否再显示登录视图
        OperatorManager.getInstance().loadPhoneNumber(new OnLoadPhoneListener() {
            @Override
            public void onSuccess(String maskedPhone) {
                loading.removeSelf();
                showLoginView(activity, loginTypeStr);
            }

            @Override
            public void onFailed(OperatorError error) {
                loading.removeSelf();
                showLoginView(activity, loginTypeStr);
            }
        });
    }

    /**
     * 显示登录试图
     *
     * @param activity
     * @param loginTypeStr
     */
    private void showLoginView(Activity activity, final String loginTypeStr) {
        Flog.v(TAG, "showLoginView loginTypeStr=" + loginTypeStr);
        // A new view is built only when none exists or the old one is detached; a reused view
        // keeps the result listener bound to the activity it was first created with.
        if (mLoginView == null || !mLoginView.isAttachActivity()) {
            Bundle bundle = new Bundle();
            // A null loginTypeStr is stored as-is, giving the panel no preset; "phone" presets the
            // phone entry.
            bundle.putString("specify_login", loginTypeStr);
            mLoginView = new KSLoginViewDisplay(bundle);
            mLoginView.setAuthLoginResultListener(authLoginResult -> parseLoginResponse(activity, authLoginResult));
        }
        // The view is added to the activity on every call, including when the existing instance is
        // reused.
        KwaiFrameViewManager.getInstance().add(activity, mLoginView);
    }

    private void apiLogin(Activity activity, String loginTypeStr) {
        Flog.v(TAG, "apiLogin loginType=" + loginTypeStr);
        // Unrecognised strings are reported as code 10002 and flagged as no-UI, so
        // onAuthFailedResult calls the game back instead of reopening the panel.
        LoginType loginType = LoginTypeUtil.supportLoginType(loginTypeStr);
        if (loginType == null || loginType == LoginType.UNKNOWN) {
            LoginResult loginResult = new LoginResult(10002, "loginType un support:" + loginTypeStr, null, null);
            loginResult.setNoUiLogin(true);
            onAuthFailedResult(activity, loginResult);
            return;
        }
        // The phone type needs the panel UI, so it goes through panelLogin with a preset instead
        // of the factory.
        if ("phone".equals(loginTypeStr)) {
            panelLogin(activity, "phone");
            return;
        }
        // Other supported types build their login handler from the factory and start it with
        // login(true); results go to the same parser as the panel.
        BaseAuthLogin login = KSCreateOAuthLoginFactory.createAuthLoginType(null, loginType);
        login.setAuthLoginResultListener(authLoginResult -> parseLoginResponse(activity, authLoginResult));
        login.login(true);
    }

    /**
     * 登录失败没有UI直接回调游戏,有UI调用失败原因toast并且弹出登录面板
     *
     * @param activity
     * @param loginFailResult
     */
    private void onAuthFailedResult(Activity activity, LoginResult loginFailResult) {
        Flog.v(TAG, "onAuthFailedResult loginFailResult=" + loginFailResult.toString());
        // No-UI failures go straight to the callback; UI failures re-run the dispatch with the
        // originally requested type and then show a toast.
        if (loginFailResult.isNoUiLogin()) {
            if (mLoginCallback != null) {
                mLoginCallback.onResult(loginFailResult);
            }
        } else {
            loginDistribute(activity, mGameSpecifiedLoginType);
            int code = loginFailResult.getCode();
            String msg = loginFailResult.getMsg();
            // Network errors always get the localised network text, replacing any server message;
            // other failures use the generic text only when msg is empty.
            if (code == KwaiNetException.ERROR_NETWORK) {
                msg = LanguageUtil.getString(KSApiProxy.getContext(), "allin_teltatra_kssdk_error_network");
            } else if (TextUtils.isEmpty(msg)) {
                msg = LanguageUtil.getString(KSApiProxy.getContext(), "allin_teltatra_kssdk_login_failed_tips");
            }
            ToastManager.showToast(KSApiProxy.getContext(), msg);
        }
    }

    private void parseLoginResponse(Activity activity, LoginResult authLoginResult) {
        Flog.v(TAG, "parseLoginResponse authLoginResult=" + authLoginResult.toString());
        int code = authLoginResult.getCode();
        // Code 1 counts as success: the panel closes and tokens and history are cached, but the
        // game is only called back after the logoff check approves.
        if (code == 1) {
            finishLoginView();
            cacheAutoLoginInfo(authLoginResult);
            cacheHistoryLoginInfo(authLoginResult);
            checkAccountLogoff(activity, authLoginResult);

        } else if (code == 10001) {
            finishLoginView();
            if (mLoginCallback != null) {
                mLoginCallback.onResult(authLoginResult);
            }
        } else if (Constant.shouldDeleteLoginHistory(code) || code == 10058) {
            finishLoginView();
            AutoLoginHelper.getInstance().clear();
            HistoryLoginPresenter.getInstance().deleteLoginAccountInfoByGameID(authLoginResult.getGameID());
            if (authLoginResult.isAutoLogin()) {
                String msg = authLoginResult.getMsg();
                if (!TextUtils.isEmpty(msg)) {
                    ToastManager.showToast(KSApiProxy.getContext(), msg);
                }
                loginDistribute(activity, mGameSpecifiedLoginType);
            } else {
                onAuthFailedResult(activity, authLoginResult);
            }

        } else if (code == 100201116 || code == 100201128) {
            finishLoginView();
            showUserBannedDialog(activity, authLoginResult);
        } else {
            onAuthFailedResult(activity, authLoginResult);
        }
    }

    private void finishLoginView() {
        if (mLoginView != null) {
            // Removes every view in the login view's group, so the panel and anything added under
            // the same group close together.
            KwaiFrameViewManager.getInstance().removeAllViews(mLoginView.getGroupId());
        }
    }

    private void checkAccountLogoff(Activity activity, LoginResult authLoginResult) {
        LogoffAccountManager.checkHaveLogoffAccount(authLoginResult, new LoginLogoffAccountCallback() {
            @Override
            public void onNext(int code, String msg) {
                // Code 1 from the check completes the login; otherwise a UI login is rolled back
                // with logout(false). The panel is reopened only if it was not an auto-login. A
                // no-UI login gets the check's own code and message.
                if (code == 1) {
                    doLoginSuccess(authLoginResult);
                } else if (!authLoginResult.isNoUiLogin()) {
                    //已注销账户，处理游戏异常逻辑
                    if (!authLoginResult.isAutoLogin()) {
                        loginDistribute(activity, mGameSpecifiedLoginType);
                    }
                    logout(false);
                } else {
                    // The new result keeps only the login type; tokens and raw data from the
                    // rejected login are not forwarded.
                    LoginResult loginResult = new LoginResult(code, msg, null, authLoginResult.getLoginType());
                    if (mLoginCallback != null) {
                        mLoginCallback.onResult(loginResult);
                    }
                }
            }
        });
    }

    private void showUserBannedDialog(Activity activity, LoginResult loginResult) {
        String title = LanguageUtil.getString(KSApiProxy.getContext(), "allin_teltatra_kssdk_hint_title");
        String confirmText = LanguageUtil.getString(KSApiProxy.getContext(), "allin_teltatra_kssdk_hint_confirm");
        // Each '~' in the server message is wrapped in zero-width spaces before display; getMsg()
        // must return a non-null string here.
        String message = loginResult.getMsg().replace("~", "\u200b~\u200b");
        AllinCommonDialog allinCommonDialog = new AllinCommonDialog.Builder()
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(confirmText, view -> {
                    // Confirming always ends the session silently first. A UI login then reopens
                    // the dispatch, while a no-UI login returns the original result to the game.
                    // Finally the dialog closes itself.
                    logout(false);
                    if (!loginResult.isNoUiLogin()) {
                        loginDistribute(activity, mGameSpecifiedLoginType);
                    } else {
                        if (mLoginCallback != null) {
                            mLoginCallback.onResult(loginResult);
                        }
                    }
                    view.finish();
                })
                .create();
        KwaiFrameViewManager.getInstance().add(activity, allinCommonDialog);
    }

    private void doLoginSuccess(LoginResult authLoginResult) {
        finishLoginView();
        // The result object itself is stored and its message overwritten, so the callback and
        // later getters see the same instance.
        mLoginSuccessResult = authLoginResult;
        mLoginSuccessResult.setMsg("login success");
        if (mLoginCallback != null) {
            mLoginCallback.onResult(mLoginSuccessResult);
        }
    }

    private void cacheHistoryLoginInfo(LoginResult authLoginResult) {
        // The name comes from the raw server data; when it is missing, the user info request
        // fetches it before the history entry is saved.
        String userNameFromRaw = authLoginResult.getServerRawData().optString("user_name");
        if (TextUtils.isEmpty(userNameFromRaw)) {
            String appId = KSApiProxy.getAppID();
            String gameId = authLoginResult.getGameID();
            String gameToken = authLoginResult.getGameToken();
            KSUserInfoManager.getInstance().requestUserInfo(appId, gameId, gameToken, new QueryUserInfoListener() {
                @Override
                public void onSuccess(AllinUserInfo userInfo) {
                    String userName = userInfo.getUserName();
                    // The welcome toast is shown in both callbacks of the fallback request, but a
                    // history entry is saved only on success; the branch that already has a name
                    // shows no toast here.
                    KSApiProxy.showWelcomeToast();
                    HistoryLoginPresenter.getInstance().saveLoginAccountInfo(authLoginResult, userName);
                }

                @Override
                public void onFailed(int code, String msg) {
                    KSApiProxy.showWelcomeToast();
                    Flog.e(TAG, "requestUserInfo failed " + msg + "[" + code + "]");
                }
            });
        } else {
            HistoryLoginPresenter.getInstance().saveLoginAccountInfo(authLoginResult, userNameFromRaw);
        }
    }

    /**
     * 自动登录数据缓存，免密登录与token登录不一样
     */
    private void cacheAutoLoginInfo(LoginResult loginResult) {
        // A null result is ignored. getServerRawData() is dereferenced without a check, so results
        // reaching here must carry raw data.
        if (loginResult == null) {
            return;
        }
        JSONObject serverRawData = loginResult.getServerRawData();
        String gameId = serverRawData.optString("game_id", "");
        // Game id and login type are cached for every successful login, and an empty string is
        // cached when game_id is absent.
        AutoLoginHelper.getInstance().cacheGameId(gameId);
        AutoLoginHelper.getInstance().cacheLoginType(loginResult.getLoginType());
        // Only a non-auto login replaces the cached refresh token, so an auto-login keeps the
        // token that started it.
        if (!loginResult.isAutoLogin()) {
            String refreshToken = serverRawData.optString("refresh_token", "");
            AutoLoginHelper.getInstance().cacheToken(refreshToken);
        }
    }

    /**
     * Before login or after logout this returns "", which makes logout skip its server request.
     */
    public String getGameId() {
        if (mLoginSuccessResult != null) {
            return mLoginSuccessResult.getGameID();
        }
        return "";
    }

    public LoginResult getLoginSuccessResult() {
        if (mLoginSuccessResult != null) {
            return mLoginSuccessResult;
        }
        // Never returns null: with no session a fresh empty LoginResult is returned, which
        // isLoginSuccess would not treat as success.
        return new LoginResult();
    }

    public String getGameToken() {
        if (mLoginSuccessResult != null) {
            return mLoginSuccessResult.getGameToken();
        }
        return "";
    }

    public String getUid() {
        if (mLoginSuccessResult != null) {
            return mLoginSuccessResult.getUid();
        }
        // Defaults to "0" rather than "" when nobody is logged in.
        return "0";
    }

    public boolean isLoginSuccess() {
        // A session exists only when a stored result has code 1.
        return mLoginSuccessResult != null && mLoginSuccessResult.getCode() == 1;
    }

    public void logout(boolean callback) {
        Flog.i(TAG, "logout");
        // The ids are read before any state is cleared, because the request below needs the
        // current session's token.
        String appId = KSApiProxy.getAppID();
        String gameId = getGameId();
        String gameToken = getGameToken();
        // The server request is sent only when all three values are non-empty; its outcome is only
        // logged and does not affect the local cleanup below.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(gameId) && !TextUtils.isEmpty(gameToken)) {
            KwaiHttp.ins().create(LogoutRequest.class).logout(ConstantHOST.getHostGame(), appId, gameId, gameToken)
                    .subscribe(new KwaiHttp.KwaiHttpSubscriber<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            Flog.d(TAG, "logout " + jsonObject);
                        }

                        @Override
                        public void onFailure(KwaiNetException e) {
                            e.printStackTrace();
                            Flog.d(TAG, "logout fail: " + e.getMessage());
                        }
                    });
        }

        // Must run before mLoginSuccessResult is cleared, since it reads the login source from
        // that result.
        logoutTapTap();
        UnionPlatformManager.getInstance().logout(KSApiProxy.getContext());
        AutoLoginHelper.getInstance().clear();
        KSUserInfoManager.getInstance().clearUserInfo();
        mLoginSuccessResult = null;
        // The false variant is used by internal rollbacks (logoff check, banned dialog) so the
        // game is not told about a logout it did not request.
        if (callback) {
            KSAccountCallbackManager.getInstance().onLogout();
        }
    }

    private void logoutTapTap() {
        // Acts only when the ended session came from that login type and its source is the
        // expected handler with a live authorizer. It then sends a logout-scoped authorize request
        // through the last tracked activity, passing no listener.
        if (mLoginSuccessResult != null && mLoginSuccessResult.isTapTapLogin()) {
            Object authLoginSource = mLoginSuccessResult.getAuthLoginSource();
            if (authLoginSource instanceof TapTapPartyAuthLoginImpl) {
                TapTapPartyAuthLoginImpl tapTapAuth = (TapTapPartyAuthLoginImpl) authLoginSource;
                ThirdPartyAuthorizer request = tapTapAuth.getAuthRequest();
                if (request != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("tap_request_scope", "tap_logout");
                    request.authorize(ActivityLifeCycleManager.ins().getLastActivity(), bundle, null);
                }
            }
        }
    }

    public void logoff() {
        // Posted to the UI thread; every outcome is reported through
        // KSAccountCallbackManager.onLogoffResult rather than a return value.
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                Flog.i(TAG, "logoff account");
                LoginType loginType;
                String name;
                // loginType stays null and name empty when the stored result has no login type;
                // the name is otherwise the type's platform string passed to the H5 page.
                if (getLoginSuccessResult() == null || getLoginSuccessResult().getLoginType() == null) {
                    name = "";
                    loginType = null;
                } else {
                    loginType = getLoginSuccessResult().getLoginType();
                    name = loginType.platform();
                }
                // The not-logged-in check runs before the click is reported, so only logged-in
                // attempts are counted; code 10004 carries whatever type was read above.
                if (!isLoginSuccess()) {
                    LogoffResult logoffResult = new LogoffResult(10004, "user un login", loginType);
                    KSAccountCallbackManager.getInstance().onLogoffResult(logoffResult);
                    return;
                }
                LogoffAccountManager.reportLogoffClick();
                Activity activity = KSApiProxy.getLastActivity();
                if (!NoneUtil.isValidActivity(activity)) {
                    LogoffResult logoffResult = new LogoffResult(10003, "activity is invalid:invoke function logoffAccount", loginType);
                    KSAccountCallbackManager.getInstance().onLogoffResult(logoffResult);
                    return;
                }

                // For this one login type only a dialog is shown, offering a full re-login; all
                // other types open the logoff H5 page with the platform name.
                if (loginType == LoginType.OPPO) {
                    showLogoffTips(activity);
                } else {
                    LogoffAccountManager.showLogoffAccountH5(activity, name);
                }
            }
        });
    }

    private void showLogoffTips(Activity activity) {
        AllinCommonDialog allinCommonDialog = new AllinCommonDialog.Builder()
                .setTitle("提示")
                .setMessage("请使用官方手机号重新进行账号登录后再完成账号注销。", Gravity.START)
                .setPositiveButton("重新登录", view -> {
                    view.finish();
                    logout(true);
                })
                .setNegativeButton("取消", KwaiFrameView::finish)
                .create();
        KwaiFrameViewManager.getInstance().add(activity, allinCommonDialog);
    }

    public void showUserCenter(Activity activity) {
        // Silently ignored when not logged in; no result is returned to the caller.
        ThreadUtil.executeUI(() -> {
            Flog.d(TAG, "showUserCenter");
            if (!isLoginSuccess()) {
                Flog.d(TAG, "showUserCenter: user un login");
                return;
            }
            KSUserCenterManager.getInstance().showUserCenter(activity);
        });
    }

    public void showMultiLogin() {
        ThreadUtil.executeUI(() -> {
            Flog.d(TAG, "showMultiLogin");
            if (!isLoginSuccess()) {
                Flog.d(TAG, "showMultiLogin: user un login");
                return;
            }
            // The target is the last tracked activity, not a caller-supplied one, and an invalid
            // activity is only logged.
            Activity activity = KSApiProxy.getLastActivity();
            if (!NoneUtil.isValidActivity(activity)) {
                Flog.d(TAG, "showMultiLogin: activity is invalid");
                return;
            }
            KSUserCenterManager.getInstance().showMultiLogin(activity);
        });
    }


    /**
     * Unlike the two methods above, this runs on the caller's thread, not via
     * ThreadUtil.executeUI.
     */
    public void showAccountManager() {
        Flog.i(TAG, "showAccountManager");
        if (!isLoginSuccess()) {
            Flog.w(TAG, "showAccountManager: user un login");
            return;
        }
        Activity activity = KSApiProxy.getLastActivity();
        if (!NoneUtil.isValidActivity(activity)) {
            Flog.w(TAG, "showAccountManager:activity is invalid");
            return;
        }
        // User info is fetched fresh with the stored session values each time, behind a loading
        // view that both callbacks remove.
        LoadingView loading = LoadingView.show(activity, false);
        KSUserInfoManager.getInstance().requestUserInfo(KSApiProxy.getAppID(), getGameId(), getGameToken(), new QueryUserInfoListener() {
            @Override
            public void onSuccess(AllinUserInfo userInfo) {
                loading.removeSelf();
                AccountManagerView accountManagerView = new AccountManagerView(userInfo);
                // Bind or unbind results from the account view are only reported; nothing in this
                // class changes on them.
                accountManagerView.setOnBinderAccountListener((type, isBind, code, msg) -> {
                    KSReport.reportBindOrUnbindResult(isBind, code, type.value());
                });
                KwaiFrameViewManager.getInstance().add(activity, accountManagerView);
            }

            @Override
            public void onFailed(int code, String msg) {
                loading.removeSelf();
                // Network errors show the localised text, other failures show the server message,
                // and an empty message shows nothing.
                if (code == KwaiNetException.ERROR_NETWORK) {
                    String netErrorMsg = LanguageUtil.getString(activity, "allin_teltatra_kssdk_error_network");
                    ToastManager.showToast(activity, netErrorMsg);
                } else if (!TextUtils.isEmpty(msg)) {
                    ToastManager.showToast(activity, msg);
                }
            }
        });
    }
}
