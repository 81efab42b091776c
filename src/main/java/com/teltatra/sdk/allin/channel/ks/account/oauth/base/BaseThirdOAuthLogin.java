/*
 * Connects a third-party authorization plugin to the game login. The plugin class named by a
 * subclass is loaded by reflection, cached by class name and started by executeOAuthLogin. On
 * success, authSuccess passes the plugin's bundle to loginToGameCenter, which posts it to the game
 * host and hands the server answer to callbackLoginResult. Failures and cancels go straight to the
 * result listener when noUiLogin is set, and otherwise become a toast. The plugin outcome and the
 * server outcome are each reported as separate analytics events.
 */
package com.teltatra.sdk.allin.channel.ks.account.oauth.base;

import android.os.Bundle;
import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiNetException;
import com.teltatra.sdk.allin.base.allinbase.utils.ToastManager;
import com.teltatra.sdk.allin.base.allinbase.utils.res.LanguageUtil;
import com.teltatra.sdk.allin.channel.ks.account.beans.OAuthLoginResult;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.helpers.LoginTypeDisplayManager;
import com.teltatra.sdk.allin.channel.ks.account.interfaces.IPluginAuthLoginCallback;
import com.teltatra.sdk.allin.channel.ks.account.interfaces.IPluginAuthLoginRequest;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.PhoneQuickOAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.request.LoginRequest;
import com.teltatra.sdk.allin.channel.ks.account.views.KSLoginViewDisplay;
import com.teltatra.sdk.allin.channel.ks.constants.ConstantHOST;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;
import com.teltatra.sdk.allin.channel.ks.utils.KSReport;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseThirdOAuthLogin extends BaseOAuthLogin {

    private final static String TAG = "BaseThirdAuthLogin";

    /**
     * Shared by every subclass and keyed by plugin class name, so each plugin class is created and
     * initialized once and then reused. Nothing in this class ever removes an entry, and init runs
     * only when an instance is first created, using the activity that was last at that moment.
     */
    private static final HashMap<String, IPluginAuthLoginRequest> authRequestCache = new HashMap<>();

    public BaseThirdOAuthLogin(KSLoginViewDisplay loginView) {
        super(loginView);
    }

    /**
     * Returns the fully qualified name of the class implementing IPluginAuthLoginRequest. A null
     * or empty name makes getAuthRequest return null, which executeOAuthLogin turns into code
     * 10002.
     */
    public abstract String loadPluginClassName();

    /**
     * Called from the plugin's success callback; the authorization bundle is passed unchanged to
     * the server login.
     */
    public void authSuccess(boolean noUiLogin, Bundle authResultBundle) {
        loginToGameCenter(noUiLogin, authResultBundle);
    }

    /**
     * In no-UI mode the plugin's own code and message go to the result listener. With UI, only a
     * toast ending in the code in brackets is shown, for example "[-3]", and the listener is not
     * called.
     */
    public void authFailed(boolean noUiLogin,int errorCode, String msg) {
        if (noUiLogin) {
            callbackLoginResult(errorCode, msg, null,noUiLogin);
            return;
        }
        ToastManager.showToast(getActivity(), LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_login_failed_tips") + " [" + errorCode + "]");
    }

    /**
     * cancel auth button
     */
    public void authCancel(boolean noUiLogin) {
        // A no-UI cancel reaches the listener as code 10001, the same code executeOAuthLogin
        // reports to analytics for a cancel.
        if (noUiLogin) {
            callbackLoginResult(10001, "login by user cancel", null,noUiLogin);
            return;
        }
        // For USERNAME login a cancel shows nothing and calls no listener; every other login type
        // gets the localized cancel toast.
        if (getLoginType() == LoginType.USERNAME) {
            // no need toast
            return;
        }
        ToastManager.showToast(getActivity(), LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_login_cancel_tips"));
    }


    /**
     * On a cache hit the instance is returned as is. On a miss the class is created through its
     * no-argument constructor, initialized with the last activity and cached. Any reflection, cast
     * or init exception is only logged and yields null, and nothing is cached, so the next call
     * tries again.
     */
    public IPluginAuthLoginRequest getAuthRequest() {
        String pluginClassName = loadPluginClassName();
        if (TextUtils.isEmpty(pluginClassName)) {
            return null;
        }
        // 缓存中存在则直接返回
        IPluginAuthLoginRequest authLoginRequest = authRequestCache.get(pluginClassName);
        if (authLoginRequest == null) {
            try {
                authLoginRequest = (IPluginAuthLoginRequest) Class.forName(pluginClassName).newInstance();
                authLoginRequest.init(KSApiProxy.getLastActivity());
                // The instance is cached only after init returns, so one whose init threw is never
                // reused.
                authRequestCache.put(pluginClassName, authLoginRequest);
            } catch (Exception ex) {
                Flog.e(TAG, ex.getMessage());
            }
        }
        return authLoginRequest;
    }

    /**
     * Each plugin callback first reports the plugin outcome and then routes it: success to the
     * server login, failure and cancel to authFailed and authCancel. invoke handles actions the
     * plugin asks the host UI to perform.
     */
    protected void executeOAuthLogin(final boolean noUiLogin, final Bundle params) {
        final IPluginAuthLoginRequest authLoginRequest = getAuthRequest();
        // With no plugin, the listener gets code 10002 with the login type in the message; if no
        // listener is set, the request is dropped without any result.
        if (authLoginRequest == null) {
            if (mAuthLoginResultListener != null) {
                OAuthLoginResult loginResult = new OAuthLoginResult(10002, "loginType un support:" + getLoginType(), null, null);
                mAuthLoginResultListener.onResult(loginResult);
            }
            return;
        }
        authLoginRequest.executeAuth(getActivity(), params, new IPluginAuthLoginCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                Flog.d(TAG, "execute auth success -> " + getLoginType());
                reportLoginThirdAuthResult(1, "success", getLoginType());
                authSuccess(noUiLogin, bundle);
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                Flog.d(TAG, "execute auth failed -> " + getLoginType());
                reportLoginThirdAuthResult(errorCode, msg, getLoginType());
                authFailed(noUiLogin, errorCode, msg);
            }

            @Override
            public void onCancel() {
                Flog.d(TAG, "execute auth cancel -> " + getLoginType());
                reportLoginThirdAuthResult(10001, "cancel", getLoginType());
                authCancel(noUiLogin);
            }

            @Override
            public Object invoke(String methodName, Object... args) {
                Flog.d(TAG, "execute auth invoke action -> " + methodName + " -> " + getLoginType());
                // Action names are matched literally as the plugin sends them, unknown names are
                // ignored, and every branch returns null. A missing or non-string first argument
                // switches to phone verification-code login with an empty number.
                if ("changPhoneLogin".equals(methodName)) {
                    String phone = "";
                    if (args != null && args.length > 0 && args[0] instanceof String) {
                        phone = (String) args[0];
                    }
                    changeLoginDisplay(LoginType.PHONE_VERIFICATION_CODE, phone);
                } else if ("changPrivacyStatus".equals(methodName)) {
                    // The privacy checkbox is never changed in no-UI mode.
                    if(noUiLogin){
                        return null;
                    }
                    // 切换到非快速登录的UI界面，则修改用户协议状态，快速登录界面不更改用户协议
                    if (LoginTypeDisplayManager.getInstance().getMainLoginViewTypeStack() != null
                            && !LoginTypeDisplayManager.getInstance().getMainLoginViewTypeStack().empty()
                            && !(LoginTypeDisplayManager.getInstance().getMainLoginViewTypeStack().peek() instanceof PhoneQuickOAuthLoginImpl)) {
                        // The checkbox changes only when a login view exists and the first
                        // argument is a Boolean; any other argument is ignored.
                        if (getLoginView() != null && args != null && args.length > 0 && args[0] instanceof Boolean) {
                            getLoginView().setPrivacyChecked((Boolean) args[0]);
                        }
                    }
                }
                return null;
            }
        });
    }

    /**
     * 游戏中心执行登录
     *
     * @param params
     */
    public void loginToGameCenter(final boolean noUiLogin, Bundle params) {
        Flog.d(TAG, "begin third server login:" + getLoginType().value());
        final LoginType loginType = getLoginType();
        // The plugin bundle is flattened into the request fields. The loading indicator is shown,
        // and the request carries the login type's platform and the app ID to the game host.
        final Map<String, String> map = bundle2Map(params);
        if (getLoginView() != null) {
            getLoginView().showLoading(false);
        }
        // Both the response and the failure path dismiss the loading indicator before reporting
        // and calling back.
        KwaiHttp.ins().create(LoginRequest.class).loginGameCenter(ConstantHOST.getHostGame(), loginType.platform(), KSApiProxy.getAppID(), map).subscribe(new KwaiHttp.KwaiHttpSubscriber<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonResponse) {
                if (getLoginView() != null) {
                    getLoginView().dismissLoading();
                }
                Flog.d(TAG, "login game center success：" + jsonResponse.toString());
                // A missing result reads as 0 and a missing error_msg as an empty string. The code
                // is passed on unchanged, with the whole JSON body as server data.
                int result = jsonResponse.optInt("result");
                String msg = jsonResponse.optString("error_msg", "");
                // report
                reportLoginThirdAuthServerResult(result, msg, loginType);
                callbackLoginResult(result, msg, jsonResponse,noUiLogin);
            }

            @Override
            public void onFailure(KwaiNetException e) {
                if (getLoginView() != null) {
                    getLoginView().dismissLoading();
                }
                Flog.e(TAG, "login game center failed：" + e.getMessage());
                // report
                reportLoginThirdAuthServerResult(e.getErrorCode(), e.getMessage(), loginType);
                // A network error yields null server data, so listeners have to check the code
                // before reading the JSON.
                callbackLoginResult(e.getErrorCode(), e.getMessage(), null,noUiLogin);
            }
        });
    }

    /**
     * 带回登录结果
     *
     * @param code
     * @param loginResult
     */
    protected void callbackLoginResult(int code, String msg, JSONObject loginResult, boolean noUiLogin) {
        // Wraps the code, message and server JSON in an OAuthLoginResult tagged with this login
        // type, the noUiLogin flag and this object as source. Without a listener the result is
        // only logged.
        Flog.d(TAG, "callbackLoginResult -> code=" + code + ", msg=" + msg + ", serverData=" + loginResult);
        if (mAuthLoginResultListener != null) {
            OAuthLoginResult oauthLoginResult = new OAuthLoginResult(code, msg, loginResult, getLoginType());
            oauthLoginResult.setNoUiLogin(noUiLogin);
            oauthLoginResult.setAuthLoginSource(this);
            mAuthLoginResultListener.onResult(oauthLoginResult);
        }
    }

    /**
     * Empty hook called when the plugin asks to switch to phone login; a subclass that can show
     * phone login overrides it.
     */
    public void changeLoginDisplay(LoginType loginType, String phoneNumber) {
    }


    /**
     * Reports the server-side outcome under its own event name, so it can be told apart from the
     * plugin outcome event.
     */
    private void reportLoginThirdAuthServerResult(int result, String msg, LoginType loginType) {
        Map<String, Object> params = new HashMap<>();
        params.put("result", result);
        params.put("errorMsg", msg);
        params.put("loginType", loginType.value());
        KSReport.loginReport("allin_sdk_login_thirdauth_server_result", params);
    }

    /**
     * Static, so it needs no instance. executeOAuthLogin reports result 1 for success, the
     * plugin's error code for failure, and 10001 for cancel.
     */
    public static void reportLoginThirdAuthResult(int result, String msg, LoginType loginType) {
        Map<String, Object> params = new HashMap<>();
        params.put("result", result);
        params.put("errorMsg", msg);
        params.put("loginType", loginType.value());
        KSReport.loginReport("allin_sdk_login_thirdauth_result", params);
    }
}
