/*
 * Adds third-party authorization on top of the base login flow. A plugin authorizer is created
 * from a class name, cached, and asked to authorize. A successful authorization is exchanged with
 * the game server for a login. The chain runs executeAuthLogin, then the authorizer callbacks,
 * then authSuccess, authFailed or authCancel, then loginToGameCenter and callbackLoginResult. The
 * cache is static, so all instances share one authorizer per class name. The noUiLogin flag is
 * carried through the whole chain: it decides whether failures reach the listener or only show a
 * toast, and whether the view may be touched.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.base;

import android.os.Bundle;
import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiNetException;
import com.teltatra.sdk.allin.base.allinbase.utils.ToastManager;
import com.teltatra.sdk.allin.base.allinbase.utils.res.LanguageUtil;
import com.teltatra.sdk.allin.channel.ks.account.KSCreateOAuthLoginFactory;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.PhoneQuickPartyAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.beans.LoginResult;
import com.teltatra.sdk.allin.channel.ks.account.beans.ThirdPartyAuthResult;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.helpers.LoginTypeDisplayManager;
import com.teltatra.sdk.allin.channel.ks.account.interfaces.ThirdPartyAuthorizer;
import com.teltatra.sdk.allin.channel.ks.account.request.LoginRequest;
import com.teltatra.sdk.allin.channel.ks.account.views.KSLoginViewDisplay;
import com.teltatra.sdk.allin.channel.ks.constants.ConstantHOST;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;
import com.teltatra.sdk.allin.channel.ks.utils.KSReport;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 第三方登录授权功能
 *
 */
public abstract class BaseThirdPartyAuthLogin extends BaseAuthLogin {

    private static final String TAG = "BaseThirdAuthLogin";

    /**
     * Keyed by plugin class name and filled on the first successful getAuthRequest; nothing in
     * this class removes entries.
     */
    private static final HashMap<String, ThirdPartyAuthorizer> authRequestCache = new HashMap<>(); // 懒加载缓存

    public BaseThirdPartyAuthLogin(KSLoginViewDisplay loginView) {
        super(loginView);
    }

    /**
     * 第三方插件中的授权请求方式的全路径类名
     */
    public abstract String loadPluginClassName();

    /**
     * 授权成功
     */
    public void authSuccess(boolean noUiLogin, ThirdPartyAuthResult result) {
        loginToGameCenter(noUiLogin, result);
    }

    /**
     * 授权失败
     */
    public void authFailed(boolean isHalfUserOauthRegister, int errorCode, String errorMsg) {
        // In the no-UI half-user flow the failure goes to the listener with its original code;
        // otherwise only a toast is shown, e.g. code 3 shows the failure text followed by " [3]",
        // and the listener hears nothing.
        if (isHalfUserOauthRegister) {
            callbackLoginResult(errorCode, errorMsg, null, true, null);
        } else {
            ToastManager.showToast(getActivity(), LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_login_failed_tips") + " [" + errorCode + "]");
        }
    }

    /**
     * 授权取消
     */
    public void authCancel(boolean isHalfUserOauthRegister) {
        // The no-UI flow reports cancel as code 10001 with a fixed message; otherwise USERNAME
        // returns silently and other types show a toast.
        if (isHalfUserOauthRegister) {
            callbackLoginResult(10001, "login by user cancel", null, isHalfUserOauthRegister, null);
        } else {
            // 用户名登录如果取消第三方授权直接返回
            if (getLoginType() == LoginType.USERNAME) return;
            ToastManager.showToast(getActivity(), LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_login_cancel_tips"));
        }
    }

    public ThirdPartyAuthorizer getAuthRequest() {
        String className = loadPluginClassName();
        // An empty class name yields null, which executeAuthLogin turns into an unsupported-type
        // result.
        if (TextUtils.isEmpty(className)) return null;
        ThirdPartyAuthorizer cache = authRequestCache.get(className);
        if (cache == null) {
            try {
                // Needs a public no-arg constructor; init receives the last activity, not
                // getActivity(), and runs only when the instance is first created.
                cache = (ThirdPartyAuthorizer) Class.forName(className).newInstance();
                cache.init(KSApiProxy.getLastActivity());
                authRequestCache.put(className, cache);

            } catch (Exception e) {
                // On an exception the message is logged and nothing is stored, so the next call
                // tries to load the class again.
                Flog.e(TAG, e.getMessage());
            }
        }
        return cache;
    }

    protected void executeAuthLogin(final boolean isNoUIHalfUserLogin, Bundle param) {
        ThirdPartyAuthorizer request = getAuthRequest();
        // Without an authorizer the listener gets code 10002 naming the type, with the noUiLogin
        // flag copied; no toast is shown.
        if (request == null) {
            if (mAuthLoginResultListener != null) {
                LoginResult result = new LoginResult(10002, "loginType un support:" + getLoginType(), null, null);
                result.setNoUiLogin(isNoUIHalfUserLogin);
                mAuthLoginResultListener.onResult(result);
            }
            return;
        }
        // Each callback first sends the authorization outcome to reporting, then hands off to the
        // matching auth method so subclasses can override the handling.
        request.authorize(getActivity(), param, new ThirdPartyAuthorizer.AuthCallback() {
            @Override
            public void onSuccess(ThirdPartyAuthResult result) {
                Flog.d(TAG, "execute auth success -> " + getLoginType());
                reportLoginThirdAuthResult(1, "success", getLoginType());
                authSuccess(isNoUIHalfUserLogin, result);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                Flog.d(TAG, "execute auth failed -> " + getLoginType());
                reportLoginThirdAuthResult(errorCode, errorMsg, getLoginType());
                authFailed(isNoUIHalfUserLogin, errorCode, errorMsg);
            }

            @Override
            public void onCancel() {
                Flog.d(TAG, "execute auth cancel -> " + getLoginType());
                reportLoginThirdAuthResult(10001, "cancel", getLoginType());
                authCancel(isNoUIHalfUserLogin);
            }

            @Override
            public Object invoke(String action, Object... args) {
                Flog.d(TAG, "execute auth invoke action -> " + action + " -> " + getLoginType());
                // The optional first argument is taken as the phone number, defaulting to an empty
                // string, and passed to changeLoginDisplay for subclasses to act on.
                if ("changPhoneLogin".equals(action)) {
                    String phone = args != null && args.length > 0 && args[0] instanceof String ? (String) args[0] : "";
                    changeLoginDisplay(LoginType.PHONE_VERIFICATION_CODE, phone);
                } else if ("changPrivacyStatus".equals(action)) {
                    // 半用户登录不能操作view
                    if (isNoUIHalfUserLogin) return null;
                    // phone quick login needn't to change the privacy status
                    if (LoginTypeDisplayManager.getInstance().getMainLoginViewTypeStack() == null
                            || LoginTypeDisplayManager.getInstance().getMainLoginViewTypeStack().empty()
                            || LoginTypeDisplayManager.getInstance().getMainLoginViewTypeStack().peek() instanceof PhoneQuickPartyAuthLoginImpl)
                        return null;
                    // The checkbox changes only outside the no-UI flow, when the main view type
                    // stack is non-empty with a top that is not phone quick login, and when
                    // args[0] is a Boolean.
                    if (getLoginView() != null) {
                        if (args != null && args.length > 0 && args[0] instanceof Boolean)
                            getLoginView().setPrivacyChecked((boolean) args[0]);
                    }
                }
                // Every action, known or not, returns null to the authorizer.
                return null;
            }
        });
    }

    /**
     * 登录游戏中心
     *
     * @param noUiLogin 是否需要进行半用户登录流程
     */
    public void loginToGameCenter(final boolean noUiLogin, final ThirdPartyAuthResult authInfo) {
        Flog.d(TAG, "begin third server login:" + getLoginType().value());

        final LoginType loginType = getLoginType();
        // The token map from authorization is sent unchanged to the game server along with the
        // platform and app id.
        Map<String, String> token = authInfo.getTokenInfo();
        final LoginResult.UnionPlatformAccountInfo unionPlatformInfo;

        // Only OPPO attaches union account info, built from the "accountId" user info entry cast
        // to String.
        if (getLoginType() == LoginType.OPPO) {
            Object accountId = authInfo.getUserInfo().get("accountId");
            unionPlatformInfo = new LoginResult.UnionPlatformAccountInfo();
            unionPlatformInfo.setAccountId((String) accountId);
        } else {
            unionPlatformInfo = null;
        }

        // The loading indicator shown here is dismissed on both the response and the failure path.
        if (getLoginView() != null) getLoginView().showLoading(false);
        KwaiHttp.ins().create(LoginRequest.class).loginGameCenter(ConstantHOST.getHostGame(), loginType.platform(), KSApiProxy.getAppID(), token).subscribe(new KwaiHttp.KwaiHttpSubscriber<JSONObject>() {
            @Override
            public void onResponse(final JSONObject jsonObject) {
                if (getLoginView() != null) getLoginView().dismissLoading();
                Flog.d(TAG, "login game center success：" + jsonObject.toString());
                // optInt gives 0 when "result" is missing; error_msg defaults to an empty string.
                int result = jsonObject.optInt("result");
                String errorMsg = jsonObject.optString("error_msg", "");
                reportLoginThirdAuthServerResult(result, errorMsg, loginType);
                switch (result) {
                    // This server code is handled locally: a toast shows the server message or a
                    // default text, the main view switches to phone login, and the listener is not
                    // called.
                    case 100201140:
                        errorMsg = TextUtils.isEmpty(errorMsg) ? "未获取到手机号信息，请尝试其他登录方式" : errorMsg;
                        ToastManager.showToast(getActivity(), errorMsg);
                        LoginTypeDisplayManager.getInstance().changeMainLoginViewType(KSCreateOAuthLoginFactory.createAuthLoginTypeStr(getLoginView(), "phone"));
                        return;
                }
                // Every other code, success included, reaches the listener together with the full
                // JSON.
                callbackLoginResult(result, errorMsg, jsonObject, noUiLogin, unionPlatformInfo);
            }

            @Override
            public void onFailure(KwaiNetException exception) {
                if (getLoginView() != null) getLoginView().dismissLoading();
                Flog.e(TAG, "login game center failed：" + exception.getMessage());
                reportLoginThirdAuthServerResult(exception.getErrorCode(), exception.getMessage(), loginType);
                // A network failure is passed on with the exception's code and message and null
                // server data.
                callbackLoginResult(exception.getErrorCode(), exception.getMessage(), null, noUiLogin, unionPlatformInfo);
            }
        });
    }


    /**
     * Does nothing without a listener; the result carries this instance as its source so the
     * receiver knows which option produced it.
     */
    protected void callbackLoginResult(int code, String msg, JSONObject result, boolean noUiLogin, LoginResult.UnionPlatformAccountInfo unionPlatformInfo) {
        Flog.d(TAG, "callbackLoginResult -> code=" + code + ", msg=" + msg + ", serverData=" + result);
        if (mAuthLoginResultListener != null) {
            LoginResult loginResult = new LoginResult(code, msg, result, getLoginType());
            loginResult.setNoUiLogin(noUiLogin);
            loginResult.setAuthLoginSource(this);
            loginResult.setUnionPlatformInfo(unionPlatformInfo);
            mAuthLoginResultListener.onResult(loginResult);
        }
    }

    /**
     * 根据登录类型切换登录类型
     */
    public void changeLoginDisplay(LoginType loginType, String content) {

    }

    /**
     * USERNAME logins are excluded from both this server-result event and the authorization-result
     * event below.
     */
    private void reportLoginThirdAuthServerResult(int result, String errorMsg, LoginType loginType) {
        if (loginType == LoginType.USERNAME) return;
        Map<String, Object> params = new HashMap<>();
        params.put("result", result);
        params.put("errorMsg", errorMsg);
        params.put("loginType", loginType.value());
        KSReport.loginReport("allin_sdk_login_thirdauth_server_result", params);
    }

    /**
     * Static so that code without an instance can report an authorization outcome.
     */
    public static void reportLoginThirdAuthResult(int result, String errorMsg, LoginType loginType) {
        if (loginType == LoginType.USERNAME) return;
        Map<String, Object> params = new HashMap<>();
        params.put("result", result);
        params.put("errorMsg", errorMsg);
        params.put("loginType", loginType.value());
        KSReport.loginReport("allin_sdk_login_thirdauth_result", params);
    }

}
