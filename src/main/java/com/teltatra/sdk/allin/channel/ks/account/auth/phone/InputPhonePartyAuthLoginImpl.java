/*
 * Drives the phone-number step of login: it builds the input screen, checks that the typed number
 * is 11 characters long, and then either reopens a cached verification step or asks the presenter
 * for a pre-login step. The presenter answers through the contract view methods, mainly
 * showVerifyView and showToast. showVerifyView caches the step type, sets the login type and opens
 * a code-or-password view; a success there passes a passport token to loginToGameCenter. A second
 * path fetches the device's own number through OperatorManager and swaps in a quick-login view.
 * Loading indicators and toasts go through the login view whenever it is present.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.phone;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.teltatra.sdk.allin.base.allinbase.interfaces.SingleClickListener;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiNetException;
import com.teltatra.sdk.allin.base.allinbase.utils.SoftKeyBoardUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.ToastManager;
import com.teltatra.sdk.allin.base.allinbase.utils.res.LanguageUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameViewManager;
import com.teltatra.sdk.allin.channel.ks.account.auth.base.BaseThirdPartyAuthLogin;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.contracts.InputPhoneContract;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.interfaces.OnInputPhoneLoginResultCallback;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.OperatorManager;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.interfaces.OnLoadPhoneListener;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.model.OperatorError;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.presenters.InputPhonePresenter;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.views.PhoneLoginCodeAndPasswordView;
import com.teltatra.sdk.allin.channel.ks.account.beans.ThirdPartyAuthResult;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.helpers.LoginTypeDisplayManager;
import com.teltatra.sdk.allin.channel.ks.account.helpers.VerifyCodeHelper;
import com.teltatra.sdk.allin.channel.ks.account.views.KSLoginViewDisplay;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;
import com.teltatra.sdk.allin.channel.ks.utils.KSReport;

import java.util.HashMap;
import java.util.Map;

/**
 * 输入手机号登录类型处理
 */
public class InputPhonePartyAuthLoginImpl extends BaseThirdPartyAuthLogin implements InputPhoneContract.View {
    private static final String TAG = "InputPhoneLoginViewType";
    private final InputPhonePresenter mPresenter;
    /**
     * Starts as verification-code login and is overwritten only by showVerifyView; getLoginType
     * and the report in loginGameCenter read whatever value was set last.
     */
    private LoginType mLoginType = LoginType.PHONE_VERIFICATION_CODE;
    //需要回显的手机号
    private String mPhone;
    /**
     * Per-instance flag, so the input-click report fires on the first focus only and not on every
     * later refocus.
     */
    private boolean firstClickPhone = false;
    //登录前置处理缓存
    private int mCacheLoginPreProcessType = 0;

    /**
     * Leaves mPhone null, so the input field starts empty; login() uses this form.
     */
    public InputPhonePartyAuthLoginImpl(KSLoginViewDisplay loginView) {
        super(loginView);
        mPresenter = new InputPhonePresenter(this);
    }

    /**
     * @param phone 回显手机号
     */
    public InputPhonePartyAuthLoginImpl(KSLoginViewDisplay loginView, String phone) {
        // A null or empty phone behaves like the one-argument constructor, because prefill is
        // skipped in loadMainLoginView.
        super(loginView);
        this.mPhone = phone;
        mPresenter = new InputPhonePresenter(this);
    }

    @Override
    public void loadMainLoginView() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile_login_type", "1");
        KSReport.loginReport("allin_sdk_login_phone_number_input_show", params);
        Context context = getActivity();
        // The layout and every view below are looked up by resource name through ResUtil, so those
        // names must exist in the layout.
        mMainLoginView = LayoutInflater.from(context)
                .inflate(ResUtil.getLayout(context, "allin_teltatra_kssdk_login_input_phone"), null);
        final EditText phoneNumET = mMainLoginView.findViewById(ResUtil.getId(context, "phone_num_input_edt"));
        if (!TextUtils.isEmpty(mPhone)) {
            phoneNumET.setText(mPhone);
        }
        TextView nextTV = mMainLoginView.findViewById(ResUtil.getId(context, "phone_num_next_btn"));
        phoneNumET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !firstClickPhone) {
                    KSReport.loginReport("allin_sdk_mobile_number_input_click", null);
                    firstClickPhone = true;
                }
            }
        });
        phoneNumET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    SoftKeyBoardUtil.hideSoftKeyBoard(context, v);
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after the keyboard is hidden.
                return false;
            }
        });
        nextTV.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                String phoneNumber = phoneNumET.getText().toString();
                // Only the length is checked: "13800138000" passes, a 10-character entry shows the
                // empty-phone tip, and the characters themselves are not validated here.
                if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() == 11) {
                    SoftKeyBoardUtil.hideSoftKeyBoard(context, v);
                    // Login is dispatched only from the privacy-acceptance callback, so an
                    // unaccepted policy stops the flow before any request is made.
                    checkPrivacyPolicyAccepted(() -> dispatchLogin(phoneNumber));
                } else {
                    ToastManager.showToast(getActivity(),
                            LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_login_phone_empty_tips"));
                }
            }
        });
        final View line = mMainLoginView.findViewById(ResUtil.getId(context, "input_phone_line"));
        //获取本机号码
        final TextView simPhoneNumberBtn = mMainLoginView.findViewById(ResUtil.getId(context, "sim_phone_number_bt"));
        // The divider and the button are always shown or hidden together, depending on whether the
        // operator supports fetching the number.
        if (OperatorManager.getInstance().supportsPhoneNumberFetching(context)) {
            line.setVisibility(View.VISIBLE);
            simPhoneNumberBtn.setVisibility(View.VISIBLE);
        } else {
            line.setVisibility(View.GONE);
            simPhoneNumberBtn.setVisibility(View.GONE);
        }
        simPhoneNumberBtn.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Loading is shown before the asynchronous fetch, and both listener callbacks
                // dismiss it.
                showLoading();
                KSReport.report("allin_sdk_mobile_number_get_click", null);
                OperatorManager.getInstance().loadPhoneNumber(new OnLoadPhoneListener() {
                    @Override
                    public void onSuccess(String phoneNumber) {
                        Map<String, Object> paramsMap = new HashMap<>();
                        paramsMap.put("result", "1");
                        KSReport.report("allin_sdk_mobile_number_get_result", paramsMap);
                        dismissLoading();
                        //清除入栈
                        LoginTypeDisplayManager.getInstance().getMainLoginViewTypeStack().clear();
                        LoginTypeDisplayManager.getInstance().changeMainLoginViewType(
                                new PhoneQuickPartyAuthLoginImpl(getLoginView(), phoneNumber, PhoneQuickPartyAuthLoginImpl.manual));

                    }

                    @Override
                    public void onFailed(OperatorError errorData) {
                        Flog.i(TAG, "loadPhoneNumber failed " + errorData.toString());
                        dismissLoading();
                        Map<String, Object> map = new HashMap<>();
                        // The failure uses the same report event as success, but "result" carries
                        // the operator error code instead of "1", plus the error message.
                        map.put("result", errorData.getCode());
                        map.put("errorMsg", errorData.getErrorMsg());
                        KSReport.report("allin_sdk_mobile_number_get_result", map);
                        //统一添加一个本机号码获取失败的提示
                        ToastManager.showToast(getActivity(), "本机号码获取失败，请使用手机号验证码登录[" + errorData.getCode() + "]");
                    }
                });
            }
        });
        // Called after every listener is attached, whether or not number fetching is supported.
        loadMainViewFinish();
    }

    private void dispatchLogin(String phoneNumber) {
        // A still-valid code for this exact number allows skipping the presenter, but only
        // together with the cached step type checked below.
        boolean hasValidCode = VerifyCodeHelper.getInstance().hasValidCode(phoneNumber);
        reportLoginStep(hasValidCode);
        boolean passwordEnable = KSApiProxy.isPhonePasswordLoginEnable();
        //发送过验证码，直接显示验证码页面
        if (hasValidCode && (
                mCacheLoginPreProcessType == InputPhonePresenter.PHONE_SMS_CODE_LOGIN//验证码登录
                        || mCacheLoginPreProcessType == InputPhonePresenter.NEW_DEVICE_PHONE_LOGIN
        )) {
            showVerifyView(phoneNumber, mCacheLoginPreProcessType);
            return;
        }
        // The server-side switch picks which pre-process type is requested; the presenter's answer
        // then reaches showVerifyView or showToast.
        if (passwordEnable) {
            // 请求登录前置接口进入输入
            mPresenter.loginPreProcess(phoneNumber, InputPhonePresenter.PHONE_PASSWORD_LOGIN);
        } else {
            // 直接进行验证码流程
            mPresenter.loginPreProcess(phoneNumber, InputPhonePresenter.PHONE_SMS_CODE_LOGIN);
        }
    }

    private void reportLoginStep(boolean isSendCode) {
        HashMap<String, Object> params = new HashMap<>();
        // "1" means a valid code was already sent for this number, matching the shortcut check in
        // dispatchLogin.
        params.put("sendHistory", isSendCode ? "1" : "0");
        params.put("mobile_login_type", "1");
        KSReport.loginReport("allin_sdk_mobile_number_login_next_step_click", params);
    }


    @Override
    public String mainLoginText() {
        return "";
    }

    @Override
    public String drawableIconId() {
        return null;
    }


    @Override
    public String loadPluginClassName() {
        return null;
    }


    @Override
    public int subLoginLayoutId() {
        return ResUtil.getLayout(getActivity(), "allin_teltatra_kssdk_sublogin_phone");
    }

    @Override
    public void login(boolean subLogin) {
        // subLogin is ignored; a fresh instance with no prefilled number replaces the current main
        // view type.
        LoginTypeDisplayManager.getInstance().changeMainLoginViewType(new InputPhonePartyAuthLoginImpl(getLoginView()));
    }

    @Override
    public LoginType getLoginType() {
        return mLoginType;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void showLoading() {
        // The login view may be gone, so loading calls are skipped instead of being routed to it.
        if (getLoginView() != null) {
            getLoginView().showLoading(false);
        }
    }

    @Override
    public void dismissLoading() {
        if (getLoginView() != null) {
            getLoginView().dismissLoading();
        }
    }

    /**
     * @param loginPreProcessType 下一步登录类型
     */
    @Override
    public void showVerifyView(String phoneNum, int loginPreProcessType) {
        // Only types 1 to 3 open a view. Any other value, such as 0 or 4, shows the server-error
        // toast and leaves the cache and login type unchanged.
        if (loginPreProcessType > 0 && loginPreProcessType <= 3) {
            // Cached before the view opens so a later dispatchLogin for the same number can reuse
            // this step.
            mCacheLoginPreProcessType = loginPreProcessType;
            // The password type maps to password login, and the other two accepted types both map
            // to verification-code login.
            if (loginPreProcessType == InputPhonePresenter.PHONE_PASSWORD_LOGIN) {//密码登录
                mLoginType = LoginType.PHONE_PASSWORD;
            } else { //验证码登录
                mLoginType = LoginType.PHONE_VERIFICATION_CODE;
            }
            final Bundle bundle = new Bundle();
            // The number is passed to the code-and-password view under the key "extra_phone_num".
            bundle.putString("extra_phone_num", phoneNum);
            PhoneLoginCodeAndPasswordView dialog = new PhoneLoginCodeAndPasswordView(bundle, loginPreProcessType);
            dialog.setOnInputPhoneLoginResultCallback(new OnInputPhoneLoginResultCallback() {
                @Override
                public void onSuccess(String passportToken) {
                    Map<String, String> map = new HashMap<>();
                    map.put("passportToken", passportToken);
                    // The token is wrapped in a map under "passportToken", which becomes the token
                    // info of the auth result.
                    loginGameCenter(map);
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    showToast(errorCode, msg);
                }

                // Cancel and close behave the same: they re-show the login frame by its group and
                // view id and show the cancel tip.
                @Override
                public void onCancel() {
                    if (getLoginView() != null) {
                        KwaiFrameViewManager.getInstance().show(getLoginView().getGroupId(), getLoginView().getViewId());
                    }
                    ToastManager.showToast(getActivity(), LanguageUtil.getString(KSApiProxy.getContext(), "allin_teltatra_kssdk_login_cancel_tips"));
                }

                @Override
                public void onClose() {
                    if (getLoginView() != null) {
                        KwaiFrameViewManager.getInstance().show(getLoginView().getGroupId(), getLoginView().getViewId());
                    }
                    ToastManager.showToast(getActivity(), LanguageUtil.getString(KSApiProxy.getContext(), "allin_teltatra_kssdk_login_cancel_tips"));
                }
            });
            // The view is added through the frame manager for this activity, which is also how the
            // login frame is re-shown on cancel or close.
            KwaiFrameViewManager.getInstance().add(getActivity(), dialog);
        } else {
            ToastManager.showToast(getActivity(), LanguageUtil.getString(KSApiProxy.getContext(), "allin_teltatra_kssdk_server_error"));
        }
    }

    @Override
    public void showToast(int code, String message) {
        // -10002: 网络错误
        if (code == KwaiNetException.ERROR_NETWORK) {
            ToastManager.showToast(getActivity(), LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_error_network"));
        } else {
            if (!TextUtils.isEmpty(message)) {
                ToastManager.showToast(getActivity(), message + "[" + code + "]");
            } else {
                String serverError = LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_server_error");
                ToastManager.showToast(getActivity(), serverError + "[" + code + "]");
            }
        }
    }

    private void loginGameCenter(Map<String, String> tokenMap) {
        HashMap<String, Object> map = new HashMap<>();
        // Reports the login type set by the most recent showVerifyView, i.e. password or
        // verification code.
        map.put("loginType", mLoginType.value());
        KSReport.loginReport("allin_sdk_login_loginchanel_click", map);

        final ThirdPartyAuthResult authResult = new ThirdPartyAuthResult();
        authResult.setTokenInfo(tokenMap);
        // The auth result carries only the token map and is handed to the base class to finish the
        // login.
        loginToGameCenter(false, authResult);
    }
}
