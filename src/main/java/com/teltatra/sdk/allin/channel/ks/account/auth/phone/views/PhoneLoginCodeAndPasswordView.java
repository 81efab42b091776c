package com.teltatra.sdk.allin.channel.ks.account.auth.phone.views;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teltatra.sdk.allin.base.allinbase.interfaces.SingleClickListener;
import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.ToastManager;
import com.teltatra.sdk.allin.base.allinbase.utils.res.LanguageUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameView;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.contracts.PhoneCodeVerifyContract;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.contracts.PhonePasswordContract;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.interfaces.OnInputPhoneLoginResultCallback;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.presenters.InputPhonePresenter;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.presenters.PhoneCodeVerifyPresenter;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.presenters.PhonePasswordPresenter;
import com.teltatra.sdk.allin.channel.ks.account.helpers.VerifyCodeHelper;
import com.teltatra.sdk.allin.channel.ks.account.interfaces.OnSendVerifyCodeListener;
import com.teltatra.sdk.allin.channel.ks.account.views.SecurityCodeView;

/**
 * 输入短信验证码或密码的页面。
 * type 1 短信验证码登录，2 手机号密码登录，3 新设备验证码（extra_passport_uid）；
 * 只带 Bundle 的构造用于绑定手机号（extra_is_bind）。验证码在打开前已发送，这里只负责校验与倒计时重发。
 */
public class PhoneLoginCodeAndPasswordView extends KwaiFrameView implements PhoneCodeVerifyContract.View,
        PhonePasswordContract.View {

    private static final long RESEND_WAIT_MILLIS = 60000L;

    private final int mType;
    private final String mPhoneNumber;
    private final String mPassportUid;
    private final boolean mIsBind;
    private final PhoneCodeVerifyPresenter mCodeVerifyPresenter;
    private final PhonePasswordPresenter mPasswordPresenter;
    private OnInputPhoneLoginResultCallback mResultCallback;
    private TextView mResendView;
    private SecurityCodeView mCodeView;
    /**
     * 方框里当前输入的验证码
     */
    private String mCode = "";
    private final Runnable mCountDown = this::updateResend;

    /**
     * 绑定手机号
     */
    public PhoneLoginCodeAndPasswordView(Bundle args) {
        this(args, InputPhonePresenter.PHONE_SMS_CODE_LOGIN);
    }

    public PhoneLoginCodeAndPasswordView(Bundle args, int type) {
        super(args);
        mType = type;
        mPhoneNumber = args == null ? "" : args.getString("extra_phone_num", "");
        mPassportUid = args == null ? "" : args.getString("extra_passport_uid", "");
        mIsBind = args != null && args.getBoolean("extra_is_bind", false);
        mCodeVerifyPresenter = new PhoneCodeVerifyPresenter(this);
        mPasswordPresenter = new PhonePasswordPresenter(this);
    }

    public void setOnInputPhoneLoginResultCallback(OnInputPhoneLoginResultCallback callback) {
        mResultCallback = callback;
    }

    private boolean isPasswordType() {
        return mType == InputPhonePresenter.PHONE_PASSWORD_LOGIN;
    }

    @Override
    protected View onCreateRootView() {
        return LayoutInflater.from(getActivity()).inflate(ResUtil.getLayout(getActivity(), "allin_teltatra_kssdk_phone_code_password_view"), null);
    }

    @Override
    protected void initView() {
        TextView title = getRootView().findViewById(ResUtil.getId(getActivity(), "tv_title"));
        title.setText(LanguageUtil.getString(getActivity(), isPasswordType() ? "allin_teltatra_kssdk_phone_password_title"
                : mType == InputPhonePresenter.NEW_DEVICE_PHONE_LOGIN ? "allin_teltatra_kssdk_new_device_code_title"
                : "allin_teltatra_kssdk_sms_code_title"));
        TextView phoneTip = getRootView().findViewById(ResUtil.getId(getActivity(), "tv_phone_tip"));
        phoneTip.setText(mPhoneNumber);
        EditText input = getRootView().findViewById(ResUtil.getId(getActivity(), "et_input"));
        input.setHint(LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_input_password_hint"));
        input.setVisibility(isPasswordType() ? View.VISIBLE : View.GONE);
        // 验证码输入 6 个方框，填满即校验
        mCodeView = getRootView().findViewById(ResUtil.getId(getActivity(), "security_code_view"));
        mCodeView.setVisibility(isPasswordType() ? View.GONE : View.VISIBLE);
        mCodeView.setOnVerificationCodeChangeListener(new SecurityCodeView.OnVerificationCodeChangeListener() {
            @Override
            public void onStartInput() {
            }

            @Override
            public void onComplete(String verificationCode) {
                mCode = verificationCode;
                verifyCode();
            }

            @Override
            public void onTextChange(String verificationCode) {
                mCode = verificationCode;
            }
        });
        mResendView = getRootView().findViewById(ResUtil.getId(getActivity(), "tv_resend"));
        mResendView.setVisibility(isPasswordType() ? View.GONE : View.VISIBLE);
        mResendView.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                resendCode();
            }
        });
        getRootView().findViewById(ResUtil.getId(getActivity(), "btn_confirm")).setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                if (!isPasswordType()) {
                    verifyCode();
                    return;
                }
                String text = input.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    ToastManager.showToast(getActivity(), input.getHint().toString());
                    return;
                }
                mPasswordPresenter.phonePasswordLogin(mPhoneNumber, text);
            }
        });
        getRootView().findViewById(ResUtil.getId(getActivity(), "back_btn")).setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                onBackPressed();
            }
        });
        getRootView().findViewById(ResUtil.getId(getActivity(), "close_btn")).setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                finish();
                if (mResultCallback != null) {
                    mResultCallback.onClose();
                }
            }
        });
        updateResend();
    }

    private void verifyCode() {
        if (mCode.length() < 6) {
            ToastManager.showToast(getActivity(), LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_input_code_hint"));
            return;
        }
        mCodeVerifyPresenter.verificationCode(mPhoneNumber, mPassportUid, mCode, mIsBind);
    }

    /**
     * 倒计时结束前显示剩余秒数，结束后可点重发
     */
    private void updateResend() {
        if (mResendView == null || isPasswordType()) {
            return;
        }
        Long last = VerifyCodeHelper.getInstance().getLastTime(mPhoneNumber);
        long left = last == null ? 0 : RESEND_WAIT_MILLIS - (System.currentTimeMillis() - last);
        if (left > 0) {
            mResendView.setEnabled(false);
            mResendView.setText(String.format(LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_resend_wait"), (left + 999) / 1000));
            ThreadUtil.executeUIDelay(mCountDown, 1000L);
        } else {
            mResendView.setEnabled(true);
            mResendView.setText(LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_resend_code"));
        }
    }

    private void resendCode() {
        VerifyCodeHelper.getInstance().sendVerifyCode(mPhoneNumber, mPassportUid, new OnSendVerifyCodeListener() {
            @Override
            public void onSuccess() {
                updateResend();
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastManager.showToast(getActivity(), TextUtils.isEmpty(msg)
                        ? LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_sms_send_error") : msg);
            }
        });
    }

    @Override
    public void verificationCodeSuccess(String token) {
        finish();
        if (mResultCallback != null) {
            mResultCallback.onSuccess(token);
        }
    }

    @Override
    public void verificationCodeFailed(int errno, String msg) {
        // 重新输入
        if (mCodeView != null) {
            mCodeView.clear();
        }
        if (mResultCallback != null) {
            mResultCallback.onFailure(errno, msg);
        }
    }

    @Override
    public void phonePasswordLoginSuccess(String token) {
        verificationCodeSuccess(token);
    }

    @Override
    public void phonePasswordLoginFailed(int errno, String msg) {
        verificationCodeFailed(errno, msg);
    }

    @Override
    protected void onBackPressed() {
        finish();
        if (mResultCallback != null) {
            mResultCallback.onCancel();
        }
    }

    @Override
    protected String groupId() {
        return "login";
    }

    @Override
    protected String viewId() {
        return "phone_code_password";
    }
}
