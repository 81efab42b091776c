/*
 * First step of binding a phone number. It takes the number, sends a verification code or reuses a
 * still-valid one, then hides itself and stacks a code-entry view marked as a bind. A successful
 * code step passes the passport token and phone number to the auth callback and closes this view.
 * Failure or cancel in the code step brings this view back for another try. Closing, going back,
 * or closing the code view tells the callback the bind was cancelled.
 */
package com.teltatra.sdk.allin.channel.ks.account.bind.views;

import android.app.Activity;
import android.os.Bundle;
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
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.interfaces.OnInputPhoneLoginResultCallback;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.views.PhoneLoginCodeAndPasswordView;
import com.teltatra.sdk.allin.channel.ks.account.beans.ThirdPartyAuthResult;
import com.teltatra.sdk.allin.channel.ks.account.helpers.VerifyCodeHelper;
import com.teltatra.sdk.allin.channel.ks.account.interfaces.OnSendVerifyCodeListener;
import com.teltatra.sdk.allin.channel.ks.account.interfaces.ThirdPartyAuthorizer;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;
import com.teltatra.sdk.allin.channel.ks.utils.KSReport;

import java.util.HashMap;
import java.util.Map;

public class PhoneBindView extends KwaiFrameView {

    public final static String TAG = "PhoneBindView";
    private final String mDefaultPhoneNumber;
    private final ThirdPartyAuthorizer.AuthCallback mPhoneBindCallback;
    private EditText phoneNumET;

    /**
     * Makes the number-input click report fire at most once per view instance.
     */
    private boolean firstClickPhone;

    public PhoneBindView(Bundle bundle, ThirdPartyAuthorizer.AuthCallback phoneBindCallback) {
        super(bundle);
        // The bundle must not be null; a missing phoneNumber key gives an empty default, which
        // leaves the field blank.
        mDefaultPhoneNumber = bundle.getString("phoneNumber", "");
        mPhoneBindCallback = phoneBindCallback;
        firstClickPhone = false;
    }


    @Override
    protected View onCreateRootView() {
        return LayoutInflater.from(getActivity()).inflate(ResUtil.getLayout(getActivity(), "allin_teltatra_kssdk_bind_phone_normal_layout"), null);
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
    }

    @Override
    protected void initView() {
        KSReport.report("allin_sdk_bind_phone_show", null);
        View rootView = getRootView();
        Activity activity = getActivity();
        // 关闭按钮
        rootView.findViewById(ResUtil.getId(activity, "close_btn")).setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                onClickClose();
            }
        });
        // 手机号输入框
        phoneNumET = rootView.findViewById(ResUtil.getId(activity, "phone_num_input_edt"));
        phoneNumET.setHint(LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_input_phone"));
        // 手机号输入按钮
        TextView nextBtn = rootView.findViewById(ResUtil.getId(activity, "phone_num_next_btn"));

        phoneNumET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only the first focus gain is reported; later focus changes are ignored once the
                // flag is set.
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
                    SoftKeyBoardUtil.hideSoftKeyBoard(activity, v);
                }
                // Returning false lets the editor still run its default handling for the action
                // after the keyboard is hidden.
                return false;
            }
        });

        if (!TextUtils.isEmpty(mDefaultPhoneNumber)) {
            phoneNumET.setText(mDefaultPhoneNumber);
        }

        nextBtn.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                SoftKeyBoardUtil.hideSoftKeyBoard(activity, v);
                String phoneNum = phoneNumET.getText().toString();
                // Only the length is checked: any 11-character text passes, while 10 or 12
                // characters show the empty-phone tip.
                if (!TextUtils.isEmpty(phoneNum) && phoneNum.length() == 11) {
                    // 如果输入符合要求
                    goLogin(phoneNum);
                } else {
                    // 提示输入手机号
                    ToastManager.showToast(getActivity(), LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_login_phone_empty_tips"));
                }
            }
        });
    }

    private void goLogin(String phoneNum) {
        // 如果有可用的VerifyCode，直接进入验证码界面
        if (VerifyCodeHelper.getInstance().hasValidCode(phoneNum)) {
            showVerifyCodeView(phoneNum);
            return;
        }

        // Reached only when no reusable code exists for this number; the code view opens only
        // after the send succeeds.
        VerifyCodeHelper.getInstance().sendVerifyCode(phoneNum, "", new OnSendVerifyCodeListener() {
            @Override
            public void onSuccess() {
                showVerifyCodeView(phoneNum);
            }

            @Override
            public void onFailed(int code, String msg) {
                // An empty message or code -1 gives the generic send-error text even when a
                // message exists. A network error gives the network text. Otherwise the server
                // message is shown as is.
                if (TextUtils.isEmpty(msg) || code == -1) {
                    msg = LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_sms_send_error");
                } else if (code == KwaiNetException.ERROR_NETWORK) {
                    msg = LanguageUtil.getString(KSApiProxy.getContext(), "allin_teltatra_kssdk_error_network");
                }

                ToastManager.showToast(getActivity(), msg);
            }
        });
    }

    private void showVerifyCodeView(String phoneNum) {
        // This view is hidden, not finished, so the code view's failure and cancel paths can show
        // it again.
        KwaiFrameViewManager.getInstance().hide(getGroupId(), getViewId());

        // 输入验证码界面
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_is_bind", true);
        bundle.putString("extra_phone_num", phoneNum);
        PhoneLoginCodeAndPasswordView verifyCodeView = new PhoneLoginCodeAndPasswordView(bundle);
        verifyCodeView.setOnInputPhoneLoginResultCallback(new OnInputPhoneLoginResultCallback() {
            @Override
            public void onSuccess(String passportToken) {
                // 绑定手机号回调
                if (mPhoneBindCallback != null) {
                    // The callback gets the token under "passportToken" and the number under
                    // "phoneNumber", then this view finishes.
                    Map<String, String> tokenInfo = new HashMap<>();
                    tokenInfo.put("passportToken", passportToken);
                    tokenInfo.put("phoneNumber", phoneNum);
                    ThirdPartyAuthResult authResult = new ThirdPartyAuthResult();
                    authResult.setTokenInfo(tokenInfo);
                    mPhoneBindCallback.onSuccess(authResult);
                    finish();
                }
            }

            @Override
            public void onFailure(int code, String error) {
                // This view is shown again so the user can retry. The toast prefers the network
                // text, then the server error, then the local verify-error text.
                KwaiFrameViewManager.getInstance().show(getGroupId(), getViewId());
                if (code == KwaiNetException.ERROR_NETWORK) {
                    ToastManager.showToast(getActivity(), LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_error_network"));
                } else if (!TextUtils.isEmpty(error)) {
                    ToastManager.showToast(getActivity(), error);
                } else {
                    ToastManager.showToast(getActivity(), LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_sms_verify_error"));
                }
            }

            @Override
            public void onCancel() {
                // Cancel in the code step only returns to number entry; the callback is not told.
                KwaiFrameViewManager.getInstance().show(getGroupId(), getViewId());
            }

            @Override
            public void onClose() {
                // Closing the code view ends the whole bind flow, not only that step, and the
                // callback is told of the cancel.
                ToastManager.showToast(getActivity(), LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_bind_cancel"));
                onClickClose();
            }
        });
        // The code view is added on this view's activity and then stacks above the now-hidden
        // number view.
        KwaiFrameViewManager.getInstance().add(getActivity(), verifyCodeView);
    }

    @Override
    protected String groupId() {
        return "bind";
    }

    @Override
    protected String viewId() {
        return "reward_phone";
    }


    @Override
    protected void onBackPressed() {
        onClickClose();
    }


    /**
     * Shared by the close button, back, and closing the code view. The callback hears onCancel
     * before this view finishes.
     */
    private void onClickClose() {
        if (mPhoneBindCallback != null) {
            mPhoneBindCallback.onCancel();
        }
        finish();
    }
}
