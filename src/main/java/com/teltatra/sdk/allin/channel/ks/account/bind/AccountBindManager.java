/*
 * Binds and unbinds extra login methods (phone or third-party platforms) on the currently
 * logged-in game account, as a single shared instance. bindAccount and unbindAccount take a type
 * string and run on the UI thread. They turn away unsupported types, then ask for user info with
 * the stored app id, game id and token to learn the current bind state. If that query fails they
 * go ahead anyway and let the server decide. Binding runs doBindAccount, then an authorizer, then
 * bindRequest's HTTP call; unbinding goes straight to doUnBindAccount's HTTP call. mPhoneNumber is
 * shared state: a failed phone bind stores the number, and the next doBindAccount passes it on and
 * clears it.
 */
package com.teltatra.sdk.allin.channel.ks.account.bind;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiNetException;
import com.teltatra.sdk.allin.base.allinbase.utils.NoneUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.ToastManager;
import com.teltatra.sdk.allin.base.allinbase.utils.res.LanguageUtil;
import com.teltatra.sdk.allin.base.allinbase.views.view.LoadingView;
import com.teltatra.sdk.allin.channel.ks.account.KSCreateOAuthLoginFactory;
import com.teltatra.sdk.allin.channel.ks.account.KSOAuthLoginManager;
import com.teltatra.sdk.allin.channel.ks.account.beans.BindResult;
import com.teltatra.sdk.allin.channel.ks.account.beans.ThirdPartyAuthResult;
import com.teltatra.sdk.allin.channel.ks.account.bind.auth.BindPhoneImpl;
import com.teltatra.sdk.allin.channel.ks.account.bind.interfaces.OnBinderAccountListener;
import com.teltatra.sdk.allin.channel.ks.account.bind.request.AccountManagerRequest;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.interfaces.ThirdPartyAuthorizer;
import com.teltatra.sdk.allin.channel.ks.account.utils.LoginTypeUtil;
import com.teltatra.sdk.allin.channel.ks.constants.ConstantHOST;
import com.teltatra.sdk.allin.channel.ks.interfaces.BindAccountCallback;
import com.teltatra.sdk.allin.channel.ks.interfaces.UnbindAccountCallback;
import com.teltatra.sdk.allin.channel.ks.user.KSUserInfoManager;
import com.teltatra.sdk.allin.channel.ks.user.infos.AllinUserInfo;
import com.teltatra.sdk.allin.channel.ks.user.interfaces.QueryUserInfoListener;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;
import com.teltatra.sdk.allin.channel.ks.utils.KSReport;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description：账号管理，账号绑定和取消绑定。
 */
public class AccountBindManager {

    private final static String TAG = "KSAccountBindManager";

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * makes that creation happen once even across threads.
     */
    public static AccountBindManager getInstance() {
        return InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        static final AccountBindManager instance = new AccountBindManager();
    }

    /**
     * Phone number used to pre-fill the next phone bind. bindRequest sets it after a phone bind
     * fails, and doBindAccount hands it to BindPhoneImpl and then clears it.
     */
    private String mPhoneNumber = "";

    private AccountBindManager() {


    }

    /**
     * 账号绑定,该方法完成绑定逻辑
     */
    public void bindAccount(String bindTypeStr, BindAccountCallback bindAccountCallback) {
        // The whole flow is posted to the UI thread, so even the early rejections below reach the
        // callback from there.
        ThreadUtil.executeUI(() -> {
            Flog.d(TAG, "bindAccount:" + bindTypeStr);

            final LoginType bindType = LoginTypeUtil.typeStr2LoginType(bindTypeStr);
            //visitor,qrCode 及不支持的登录方式一律返回不支持
            if (!supportBindType(bindType)) {
                bindAccountCallback.onBind(new BindResult(10002, "not found loginType: " + bindTypeStr, bindType));
                return;
            }
            //用户名不支持绑定/解绑
            if (bindType == LoginType.USERNAME) {
                bindAccountCallback.onBind(new BindResult(10099, "loginType un support: " + bindTypeStr, bindType));
                return;
            }

            //判断登录 再决定能否绑定
            {

                // The current login's ids and token identify whose bind state the user-info query
                // returns.
                String appID = KSApiProxy.getAppID();
                String gameId = KSOAuthLoginManager.getInstance().getGameId();
                String token = KSOAuthLoginManager.getInstance().getGameToken();

                KSUserInfoManager.getInstance().requestUserInfo(appID, gameId, token,
                        new QueryUserInfoListener() {
                            @Override
                            public void onSuccess(AllinUserInfo userInfo) {
                                // An already-bound type returns 10005 without opening any
                                // authorization UI.
                                if (getBinderState(userInfo, bindType)) {
                                    //已绑定，直接返回
                                    BindResult result = new BindResult(10005, "loginType already bind " + bindTypeStr, bindType);
                                    bindAccountCallback.onBind(result);
                                } else {
                                    //没绑定，执行绑定逻辑
                                    bindAccountByType(bindType, bindAccountCallback);
                                }

                            }

                            @Override
                            public void onFailed(int code, String msg) {
                                // When the bind state can't be read, the code tries the bind
                                // anyway rather than failing; the server response becomes the
                                // result.
                                bindAccountByType(bindType, bindAccountCallback);
                            }
                        });
            }
        });

    }

    /**
     * Turns the listener's (code, msg) into a BindResult for the requested type; for example, a
     * server success arrives as BindResult(1, "success", bindType).
     */
    private void bindAccountByType(final LoginType bindType, BindAccountCallback bindAccountCallback) {
        doBindAccount(bindType, (code, msg) -> {
            BindResult result = new BindResult(code, msg, bindType);
            bindAccountCallback.onBind(result);
        });
    }


    /**
     * 解绑账号
     */
    public void unbindAccount(String unbindTypeStr, UnbindAccountCallback unbindAccountCallback) {
        ThreadUtil.executeUI(() -> {
            Flog.d(TAG, "unBindAccount:" + unbindTypeStr);
            final LoginType bindType = LoginTypeUtil.typeStr2LoginType(unbindTypeStr);
            //visitor,qrCode 及不支持的登录方式一律返回不支持
            if (!supportBindType(bindType)) {
                unbindAccountCallback.onUnbind(new BindResult(10002, "not found loginType: " + unbindTypeStr, bindType));
                return;
            }
            //手机号和用户名不支持解绑

            if ("phone".equals(unbindTypeStr) || bindType == LoginType.USERNAME) {
                unbindAccountCallback.onUnbind(new BindResult(10099, "loginType un support: " + unbindTypeStr, bindType));
                return;
            }
            //判断登录 再决定能否解绑

            {

                String appID = KSApiProxy.getAppID();
                String gameId = KSOAuthLoginManager.getInstance().getGameId();
                String token = KSOAuthLoginManager.getInstance().getGameToken();

                KSUserInfoManager.getInstance().requestUserInfo(appID, gameId, token,
                        new QueryUserInfoListener() {
                            @Override
                            public void onSuccess(AllinUserInfo userInfo) {
                                //已绑定，执行解绑逻辑
                                if (getBinderState(userInfo, bindType)) {
                                    unbindAccountByType(bindType, unbindAccountCallback);
                                } else {
                                    //没绑定，直接返回
                                    BindResult result = new BindResult(10006, "loginType un bind:" + unbindTypeStr, bindType);
                                    unbindAccountCallback.onUnbind(result);
                                }
                            }

                            @Override
                            public void onFailed(int code, String msg) {
                                // As with binding, a failed user-info query leads to an unbind
                                // attempt instead of an error.
                                unbindAccountByType(bindType, unbindAccountCallback);
                            }
                        });
            }
        });
    }

    private void unbindAccountByType(final LoginType bindType, UnbindAccountCallback unbindAccountCallback) {
        doUnBindAccount(bindType, (code, msg) -> {
            BindResult result = new BindResult(code, msg, bindType);
            unbindAccountCallback.onUnbind(result);
        });
    }


    /**
     * Visitor and QR-code types are turned away before LoginTypeUtil's general support check is
     * consulted.
     */
    private boolean supportBindType(LoginType bindType) {
        if (bindType == LoginType.VISITOR || bindType == LoginType.QRCODE) {

            return false;
        }

        return LoginTypeUtil.isSupport(bindType);
    }

    /**
     * A null user info counts as not bound. Phone counts as bound when the passport account has a
     * non-empty phone number, and username when it has a non-empty username. Every other type is
     * checked by looking for its platform key in the platform account map.
     */
    private boolean getBinderState(AllinUserInfo userInfo, LoginType bindType) {
        if (userInfo == null) {
            //异常情况默认未绑定
            return false;
        }
        //根据登录方式来判断
        if ("phone".equals(bindType.type()) && userInfo.getPassportAccount() != null) {//手机号绑定

            if (!TextUtils.isEmpty(userInfo.getPassportAccount().getPhoneNumber())) {

                return true;
            }
        } else if (bindType == LoginType.USERNAME && userInfo.getPassportAccount() != null) {
            if (!TextUtils.isEmpty(userInfo.getPassportAccount().getUsername())) {

                return true;
            }
        } else {
            return userInfo.getPlatformAccount().containsKey(bindType.platform());
        }
        return false;
    }

    /**
     * 账号绑定
     */
    public void doBindAccount(LoginType loginType, OnBinderAccountListener binderAccountListener) {

        Flog.d(TAG, "bindAccount:" + loginType);
        // Reported as click type 0 before the activity check, so a bind turned away for a missing
        // activity still produces a report.
        reportBindClick(loginType, 0);
        Activity activity = KSApiProxy.getLastActivity();
        // Authorization UI needs a live activity; without one the listener gets 10003 and no
        // authorizer is created.
        if (!NoneUtil.isValidActivity(activity)) {
            if (binderAccountListener != null) {
                binderAccountListener.onResult(10003, "activity is invalid invoke function bindAccount");
            }
            return;
        }

        ThirdPartyAuthorizer thirdPartyAuthorizer = null;

        if ("phone".equals(loginType.type())) {

            // The saved number, if any, pre-fills the phone bind screen; clearing it right after
            // means it is used for only one retry.
            thirdPartyAuthorizer = new BindPhoneImpl(mPhoneNumber);//绑定手机号的特殊处理

            /**
             * 清空手机号
             */
            mPhoneNumber = null;
        } else {
            // Other types get their authorizer from the factory; a null authorizer is reported as
            // 10002 just below.
            thirdPartyAuthorizer = KSCreateOAuthLoginFactory
                    .createThirdAuthBindType(loginType).getAuthRequest();
        }

        if (thirdPartyAuthorizer == null) {
            //未找到对应的登录方式
            if (binderAccountListener != null) {
                binderAccountListener.onResult(10002, "loginType un support:" + loginType);
            }
            return;
        }
        // Extra authorization input depends on the type: TapTap gets a login scope, APP gets
        // whether the Kwai app is installed, and every other type gets an empty bundle.
        Bundle bundle = new Bundle();
        if (loginType == LoginType.TapTap) {
            bundle.putString("tap_request_scope", "tap_login");
        } else if (loginType == LoginType.APP) {
            bundle.putBoolean("installed_app", KSApiProxy.isKwaiAppInstall());
        }

        thirdPartyAuthorizer.authorize(activity, bundle, new ThirdPartyAuthorizer.AuthCallback() {
            @Override
            public void onSuccess(ThirdPartyAuthResult authResult) {
                Map<String, String> tokenInfo = authResult.getTokenInfo();

                // This token value means the phone authorizer already finished the bind itself, so
                // the server request is skipped and success (1) is reported.
                if ("phoneBindPassportSuccess".equals(tokenInfo.get("passportToken"))) {//已经绑定手机号
                    if (binderAccountListener != null) {
                        binderAccountListener.onResult(1, "success");
                    }
                } else {
                    // For every other result, the authorizer's token info becomes the parameters
                    // of the server bind request.
                    bindRequest(loginType, tokenInfo, binderAccountListener);
                }

            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                if (binderAccountListener != null) {
                    binderAccountListener.onResult(errCode, errMsg);
                }
            }

            @Override
            public void onCancel() {
                if (binderAccountListener != null) {
                    // Cancellation is reported as code 10001 so callers can tell it apart from
                    // authorizer errors.
                    binderAccountListener.onResult(10001, "user cancel");
                }
            }

            @Override
            public Object invoke(String action, Object... params) {
                // No extra actions are answered; every invoke returns null.
                return null;
            }
        });
    }


    /**
     * Copies each bundle key into the map with its String value; Bundle.getString returns null for
     * a key whose value is not a String.
     */
    private Map<String, Object> getBindParams(Bundle bundle) {
        Map<String, Object> params = new HashMap<>();
        for (String key : bundle.keySet()) {
            String value = bundle.getString(key);
            params.put(key, value);
        }
        return params;
    }


    /**
     * 绑定请求
     */
    private void bindRequest(LoginType loginType, Map<String, String> bindParams, OnBinderAccountListener binderAccountListener) {
        Activity activity = KSApiProxy.getLastActivity();
        // The loading overlay is shown only over a valid activity, and both the response and the
        // failure paths remove it.
        LoadingView loadingView = NoneUtil.isValidActivity(activity) ? LoadingView.show(activity, true) : null;
        String gameId = KSOAuthLoginManager.getInstance().getGameId();
        String token = KSOAuthLoginManager.getInstance().getGameToken();


        // Sends the platform key, app id, game id, token and authorizer output to the game host.
        KwaiHttp.ins().create(AccountManagerRequest.class)
                .bindAccount(ConstantHOST.getHostGame(), loginType.platform(), KSApiProxy.getAppID(), gameId, token, bindParams)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (loadingView != null) {
                            loadingView.removeSelf();
                        }
                        // optInt gives 0 when "result" is missing, so only an explicit 1 counts as
                        // success, and then the message becomes "success".
                        int result = jsonObject.optInt("result");
                        String msg = jsonObject.optString("error_msg", "");
                        if (result == 1) {
                            msg = "success";
                        } else {
                            // A failed phone bind reopens the bind flow with the entered number
                            // pre-filled and shows a toast. The listener is not called here; the
                            // caller's callback waits for the retry's outcome.
                            if ("phone".equals(loginType.type())) {
                                //绑定手机号失败，则再走一次绑定流程
                                mPhoneNumber = bindParams.get("phoneNumber");
                                doBindAccount(loginType, binderAccountListener);

                                showBindFailedToast(result, msg);

                                return;
                            }
                        }

                        if (binderAccountListener != null) {
                            binderAccountListener.onResult(result, msg);
                        }
                    }

                    @Override
                    public void onFailure(KwaiNetException exception) {
                        if (loadingView != null) {
                            loadingView.removeSelf();
                        }

                        // A network failure on phone gets the same retry as a server rejection;
                        // other types pass the exception's code and message to the listener.
                        if ("phone".equals(loginType.type())) {
                            //绑定手机号失败，则再走一次绑定流程
                            mPhoneNumber = bindParams.get("phoneNumber");
                            doBindAccount(loginType, binderAccountListener);

                            showBindFailedToast(exception.getErrorCode(), exception.getMessage());
                            return;
                        }

                        if (binderAccountListener != null) {
                            binderAccountListener.onResult(exception.getErrorCode(), exception.getMessage());
                        }
                    }
                });
    }


    /**
     * A network error code shows the localized network message; otherwise the server message is
     * shown, or a localized generic bind failure when that message is empty.
     */
    public void showBindFailedToast(int errorCode, String msg) {
        Context context = KSApiProxy.getContext();
        if (errorCode == KwaiNetException.ERROR_NETWORK) {
            ToastManager.showToast(context, LanguageUtil.getString(context, "allin_teltatra_kssdk_error_network"));
        } else {
            if (!TextUtils.isEmpty(msg)) {
                ToastManager.showToast(context, msg);
            } else {
                ToastManager.showToast(context,
                        LanguageUtil.getString(context, "allin_teltatra_kssdk_bind_failed"));
            }

        }
    }


    /**
     * 账号解绑
     */
    public void doUnBindAccount(LoginType loginType, OnBinderAccountListener unBinderAccountListener) {
        // Here the activity is used only for the loading overlay; unlike binding, an invalid
        // activity does not stop the unbind.
        Activity activity = KSApiProxy.getLastActivity();


        // Phone is turned away with 10006 before any report or request is sent.
        if ("phone".equals(loginType.type())) {

            if (unBinderAccountListener != null) {
                unBinderAccountListener.onResult(10006, "unbindAccount error: Unbind the phone is not supported");
            }
            return;
        }

        LoadingView loadingView = NoneUtil.isValidActivity(activity) ? LoadingView.show(activity, true) : null;
        String gameId = KSOAuthLoginManager.getInstance().getGameId();
        String token = KSOAuthLoginManager.getInstance().getGameToken();
        // Click type 1 is reported only once the phone check has passed.
        reportBindClick(loginType, 1);

        KwaiHttp.ins().create(AccountManagerRequest.class)
                .unBindAccount(ConstantHOST.getHostGame(), loginType.platform(), KSApiProxy.getAppID(), gameId, token)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (loadingView != null) {
                            loadingView.removeSelf();
                        }
                        int result = jsonObject.optInt("result");
                        String msg = jsonObject.optString("error_msg", "");
                        // Uses the same result mapping as binding, but a failed unbind is passed
                        // straight to the listener with no retry.
                        if (result == 1) {
                            msg = "success";
                        }
                        if (unBinderAccountListener != null) {
                            unBinderAccountListener.onResult(result, msg);
                        }
                    }

                    @Override
                    public void onFailure(KwaiNetException exception) {
                        if (loadingView != null) {
                            loadingView.removeSelf();
                        }
                        if (unBinderAccountListener != null) {
                            unBinderAccountListener.onResult(exception.getErrorCode(), exception.getMessage());
                        }
                    }
                });
    }


    /**
     * 0 点击绑定 1 点击解绑
     */
    public void reportBindClick(LoginType loginType, int clickType) {

        // The bind type is sent under the key "bingType", and clickType is sent as the string "0"
        // or "1".
        Map<String, Object> params = new HashMap<>();
        params.put("bingType", loginType.value());
        params.put("clickType", "" + clickType);
        // Adds the login type of the current successful login when there is one, so reports can
        // relate binding to how the user signed in.
        LoginType loginTypeFirst = KSOAuthLoginManager.getInstance().getLoginSuccessResult().getLoginType();
        if (loginTypeFirst != null) {
            params.put("loginType", loginTypeFirst.value());
        }
        KSReport.report("allin_sdk_account_mannagement_click", params);
    }

}
