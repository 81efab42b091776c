/*
 * Phone-number entry screen for SMS login, acting as the view side of InputPhonePresenter.
 * loadMainLoginView builds the input, reports the show and first-focus events, and on Next
 * requires exactly 11 characters and passes the privacy check before goLogin. goLogin reopens the
 * captcha screen if a code went to that number within 60 seconds, and otherwise asks the presenter
 * to send one. On a successful send, the presenter's callback stores the send time in
 * VerificationCodeHelper and opens the captcha screen. A verified token goes to loginToGameCenter,
 * and finish clears the helper's stored times.
 */
package com.teltatra.sdk.allin.channel.ks.account.oauth.phone;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.teltatra.sdk.allin.base.allinbase.interfaces.SingleClickListener;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiNetException;
import com.teltatra.sdk.allin.base.allinbase.utils.SoftKeyBoardUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.ToastManager;
import com.teltatra.sdk.allin.base.allinbase.utils.res.LanguageUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameView;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameViewManager;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.helpers.VerificationCodeHelper;
import com.teltatra.sdk.allin.channel.ks.account.interfaces.PrivacyCheckLoginListener;
import com.teltatra.sdk.allin.channel.ks.account.interfaces.VerifyCodeCallback;
import com.teltatra.sdk.allin.channel.ks.account.oauth.base.BaseThirdOAuthLogin;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.contracts.InputPhoneContract;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.presenters.InputPhonePresenter;
import com.teltatra.sdk.allin.channel.ks.account.views.KSLoginViewDisplay;
import com.teltatra.sdk.allin.channel.ks.account.views.SMSCaptchaView;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;
import com.teltatra.sdk.allin.channel.ks.utils.KSReport;

import java.util.HashMap;
import java.util.Map;

public class InputPhoneOAuthLoginImpl extends BaseThirdOAuthLogin implements InputPhoneContract.View {

    private static final String TAG = "InputPhoneLoginViewType";

    /**
     * Only the three-argument constructor sets it. It prefills the input only when non-empty.
     */
    private String mPhone; //需要带出来的phone

    /**
     * Decides both the input hint and the mobile_login_type flag sent with every report.
     */
    private final LoginType mLoginType;

    private final InputPhonePresenter mPresenter;

    /**
     * Set on the first focus, so the input-click event is reported at most once per instance, even
     * if the view is rebuilt.
     */
    private boolean firstClickPhone = false;

    public InputPhoneOAuthLoginImpl(KSLoginViewDisplay loginView, LoginType loginType) {
        super(loginView);
        this.mLoginType = loginType;
        mPresenter = new InputPhonePresenter(this);
    }

    public InputPhoneOAuthLoginImpl(KSLoginViewDisplay loginView, LoginType loginType, String phone) {
        super(loginView);
        this.mLoginType = loginType;
        this.mPhone = phone;
        mPresenter = new InputPhonePresenter(this);
    }

    @Override
    public void loadMainLoginView() {
        HashMap<String, Object> reportParam = new HashMap<String, Object>();
        // "1" for BLACK_TAG or PHONE_VERIFICATION_CODE and "0" otherwise. The same rule is
        // repeated in goLogin, sendSmsCodeSuccess and sendSmsCodeFailed.
        String mobileLoginType = mLoginType == LoginType.BLACK_TAG || mLoginType == LoginType.PHONE_VERIFICATION_CODE
                ? "1" : "0";
        reportParam.put("mobile_login_type", mobileLoginType);
        KSReport.loginReport("allin_sdk_login_phone_number_input_show", reportParam);

        Context context = getActivity();
        mMainLoginView = LayoutInflater.from(context).inflate(ResUtil.getLayout(context, "allin_teltatra_kssdk_login_input_phone"), null);

        EditText phoneNumET = mMainLoginView.findViewById(ResUtil.getId(context, "phone_num_input_edt"));

        // The inverse of that test: other login types get the generic phone hint, and the two
        // SMS-code types get the "input phone" text.
        phoneNumET.setHint(mLoginType != LoginType.BLACK_TAG && mLoginType != LoginType.PHONE_VERIFICATION_CODE ?
                LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_phone_input_hint")
                : LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_input_phone"));

        if (!TextUtils.isEmpty(mPhone)) {
            phoneNumET.setText(mPhone);
        }
        // Typing is capped at 15 characters, but Next accepts only exactly 11. For example, a
        // 12-digit entry can be typed but is rejected with the empty-phone toast.
        phoneNumET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});

        TextView nextBtn = mMainLoginView.findViewById(ResUtil.getId(context, "phone_num_next_btn"));

        phoneNumET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if (hasFocus) {
                    if (!firstClickPhone) {
                        KSReport.loginReport("allin_sdk_mobile_number_input_click", null);
                        firstClickPhone = true;
                    }
                }
            }
        });

        phoneNumET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    SoftKeyBoardUtil.hideSoftKeyBoard(context, v);
                }
                // Returning false lets the editor's default action handling still run after the
                // keyboard is hidden.
                return false;
            }
        });

        nextBtn.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {

                // A check on length only; digits and format are not validated here.
                if (TextUtils.isEmpty(phoneNumET.getText()) || phoneNumET.getText().length() != 11) {
                    ToastManager.showToast(getActivity(), LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_login_phone_empty_tips"));
                    return;
                }

                SoftKeyBoardUtil.hideSoftKeyBoard(context, v);
                String phoneNum = phoneNumET.getText().toString();


                // When checkPrivacy returns false, the listener calls goLogin once the user
                // agrees, instead of the direct call below.
                if (checkPrivacy(false, new PrivacyCheckLoginListener() {
                    @Override
                    public void onPositiveClick() {
                        goLogin(phoneNum);
                    }
                })) {
                    goLogin(phoneNum);
                }
            }
        });

        loadMainViewFinish();
    }


    private void goLogin(String phoneNum) {
        // Skips sending a new code while the previous one is still within its 60-second window,
        // and reopens the captcha screen instead.
        boolean hasSendSmsCode = hasSendSmsCode(phoneNum);

        HashMap<String, Object> reportParams = new HashMap<String, Object>();
        reportParams.put("sendHistory", hasSendSmsCode ? "1" : "0");
        String mobileLoginType = mLoginType == LoginType.BLACK_TAG || mLoginType == LoginType.PHONE_VERIFICATION_CODE
                ? "1" : "0";
        reportParams.put("mobile_login_type", mobileLoginType);
        KSReport.loginReport("allin_sdk_mobile_number_login_next_step_click", reportParams);

        if (hasSendSmsCode) {
            showCaptchaView(getLoginView(), phoneNum, mLoginType);
        } else {
            mPresenter.sendSmsCodeByType(mLoginType, phoneNum);
        }
    }

    /**
     * Adds an SMS captcha frame whose countdown continues from the last send. When the code is
     * verified, the token goes on to the game-center login.
     */
    public void showCaptchaView(final KwaiFrameView view, final String phoneNum, final LoginType loginType) {
        Bundle bundle = new Bundle();

        Long lastTime = VerificationCodeHelper.getInstance().getLastTime(phoneNum);
        if (lastTime == null) {
            bundle.putInt("extra_last_time", 60);
        } else {
            // Remaining seconds use integer division. For example, a send 20,500 ms ago gives 60 -
            // 20 = 40.
            bundle.putInt("extra_last_time", 60 - (int) ((System.currentTimeMillis() - lastTime) / 1000));
        }

        bundle.putString("extra_phone_num", phoneNum);

        SMSCaptchaView captchaView = new SMSCaptchaView(bundle, loginType);

        captchaView.setVerifyCodeCallback(new VerifyCodeCallback() {

            @Override
            public void onSuccess(String authToken) {

                // The token's key depends on whether a server is configured: "passportToken" if
                // so, "service_token" otherwise.
                Map<String, String> params = new HashMap<>();
                //拿到authToken后，可以传给后台server登录，或者是游戏自己的server登录
                if (KSApiProxy.isServerSet()){
                    params.put("passportToken", authToken);
                }else{
                    params.put("service_token", authToken);
                }
                loginGameCenter(params);
            }

            @Override
            public void onFailure(int code, String msg) {
                // A network error shows the fixed network text. Other failures show the server
                // message, or a generic verify-error text when it is empty.
                if (code == KwaiNetException.ERROR_NETWORK) { //无网络
                    ToastManager.showToast(getActivity(), LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_error_network"));
                } else {
                    if (!TextUtils.isEmpty(msg)) {
                        ToastManager.showToast(getActivity(), msg);
                    } else {
                        ToastManager.showToast(getActivity(), LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_sms_verify_error"));
                    }
                }
            }

            @Override
            public void onCancel() {
                // Brings the phone-input frame back using its group and view ids before showing
                // the cancel toast.
                KwaiFrameViewManager.getInstance().show(view.getGroupId(), view.getViewId());
                ToastManager.showToast(getActivity(), LanguageUtil.getString(KSApiProxy.getContext(), "allin_teltatra_kssdk_login_cancel_tips"));
            }
        });
        KwaiFrameViewManager.getInstance().add(view.getActivity(), captchaView);
    }

    public boolean hasSendSmsCode(String phone) {
        Long lastTime = VerificationCodeHelper.getInstance().getLastTime(phone);
        if (lastTime == null) {
            return false;
        } else {
            // 0-60s  1分钟内只能发送一次
            return System.currentTimeMillis() - lastTime <= 60 * 1000;
        }
    }

    @Override
    public int subLoginLayoutId() {
        return ResUtil.getLayout(getActivity(), "allin_teltatra_kssdk_sublogin_kwai_layout");
    }


    @Override
    public String drawableIconId() {
        return null;
    }

    @Override
    public String mainLoginText() {
        return "";
    }

    @Override
    public String loadPluginClassName() {
        return null;
    }

    @Override
    public void login(boolean noUiLogin) {

    }

    /**
     * Reports the login click for this login type, then converts the string map to a Bundle for
     * the inherited game-center login.
     */
    private void loginGameCenter(Map<String, String> loginParam) {
        HashMap<String, Object> reportParam = new HashMap<String, Object>();
        reportParam.put("loginType", mLoginType.value());
        KSReport.loginReport("allin_sdk_login_loginchanel_click", reportParam);
        loginToGameCenter(false, map2Bundle(loginParam));
    }

    @Override
    public LoginType getLoginType() {
        return mLoginType;
    }

    @Override
    public void showLoading() {

        // Guarded because the presenter may call back after the login view is gone.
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

    @Override
    public void sendSmsCodeSuccess(String phone) {
        HashMap<String, Object> reportParams = new HashMap<String, Object>();
        reportParams.put("result", "1");
        String mobileLoginType = mLoginType == LoginType.BLACK_TAG || mLoginType == LoginType.PHONE_VERIFICATION_CODE
                ? "1" : "0";
        reportParams.put("mobile_login_type", mobileLoginType);
        KSReport.loginReport("allin_sdk_mobile_number_send_code_result", reportParams);

        // Stored before the captcha view is built, so showCaptchaView sees a fresh time and starts
        // the countdown at 60.
        VerificationCodeHelper.getInstance().saveLastTime(phone);
        showCaptchaView(getLoginView(), phone, mLoginType);
    }

    @Override
    public void sendSmsCodeFailed(int errorCode, String message) {

        HashMap<String, Object> reportParams = new HashMap<String, Object>();
        reportParams.put("result", errorCode + "");
        reportParams.put("errorMsg", message);

        String mobileLoginType = mLoginType == LoginType.BLACK_TAG || mLoginType == LoginType.PHONE_VERIFICATION_CODE ? "1" : "0";
        reportParams.put("mobile_login_type", mobileLoginType);
        KSReport.loginReport("allin_sdk_mobile_number_send_code_result", reportParams);

        // An empty message or code -1 gets the generic send-error text, even if the code is the
        // network error. Otherwise a network error gets the network text and anything else shows
        // the server message.
        if (TextUtils.isEmpty(message) || errorCode == -1) {
            ToastManager.showToast(getActivity(), LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_sms_send_error"));
        } else {
            if (errorCode == KwaiNetException.ERROR_NETWORK) {
                ToastManager.showToast(getActivity(), LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_error_network"));
            } else {
                ToastManager.showToast(getActivity(), message);
            }
        }
    }

    @Override
    public void finish() {
        // Stored send times are dropped when this screen finishes, so a later screen does not
        // block a resend to the same number.
        VerificationCodeHelper.getInstance().clear();
        super.finish();
    }
}
