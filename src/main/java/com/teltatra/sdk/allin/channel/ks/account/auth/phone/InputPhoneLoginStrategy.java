/*
 * Runs the phone-number and SMS-code login screen inside the login panel. createLoginView inflates
 * the form once and caches it, wires the input fields, the get-code button with its resend
 * countdown, and an optional carrier number-fetch button. The submit button built in
 * getSubLoginView validates the number and code, waits for the privacy check, and passes them to
 * the presenter. The presenter answers through phoneLoginSuccess or phoneLoginFailed, and success
 * turns the passport token into a game-center login. mPassportUid is sent with both the code
 * request and the login, and a non-null mCountDownTimer keeps the get-code button disabled until
 * the countdown ends.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.phone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.teltatra.sdk.allin.channel.ks.account.auth.base.BaseThirdPartyLoginStrategy;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.contracts.InputPhoneLoginContract;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.OperatorManager;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.interfaces.OnLoadPhoneListener;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.model.OperatorError;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.presenters.InputPhoneLoginPresenter;
import com.teltatra.sdk.allin.channel.ks.account.beans.ThirdPartyAuthResult;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.helpers.LoginPanelController;
import com.teltatra.sdk.allin.channel.ks.account.helpers.LoginStrategyFactory;
import com.teltatra.sdk.allin.channel.ks.account.helpers.VerifyCodeHelper;
import com.teltatra.sdk.allin.channel.ks.account.interfaces.OnSendVerifyCodeListener;
import com.teltatra.sdk.allin.channel.ks.account.views.KSLoginPanelView;
import com.teltatra.sdk.allin.channel.ks.utils.KSReport;

import java.util.HashMap;
import java.util.Map;

public class InputPhoneLoginStrategy extends BaseThirdPartyLoginStrategy implements InputPhoneLoginContract.View {

    private static final String TAG = "InputPhoneLoginViewType";
    /**
     * Fixed for this strategy: getLoginType returns it and loginGameCenter reports its value as
     * "loginType".
     */
    private final LoginType mLoginType = LoginType.PHONE_VERIFICATION_CODE;
    private View mRootView;
    private TextView mBtnGetSecurityCode;//获取验证码按钮
    private CountDownTimer mCountDownTimer;//重发倒计时，未在计时为 null
    /**
     * With the 1000 ms interval the button label counts down from about 59 seconds before the
     * button is re-enabled.
     */
    private static final long COUNTDOWN_MILLIS = 59 * 1000;
    private static final long COUNTDOWN_INTERVAL = 1000;
    /**
     * These two flags make each focus report fire at most once per instance, and finish does not
     * reset them.
     */
    private boolean firstClickPhone = false;
    private boolean firstClickSecurityCode = false;
    private EditText mEtPhoneNumber;//手机号输入框
    private EditText mEtSecurityCode;//验证码输入框
    private String mPhone;//手机号
    /**
     * Starts empty and is passed as-is to VerifyCodeHelper and to phoneCodeLogin. It is cleared by
     * deleting a masked number and set to null by finish.
     */
    private String mPassportUid = "";
    /**
     * The presenter gets this strategy as its view, so login results come back through
     * phoneLoginSuccess and phoneLoginFailed.
     */
    private final InputPhoneLoginPresenter mLoginPresenter = new InputPhoneLoginPresenter(this);

    public InputPhoneLoginStrategy(KSLoginPanelView loginPanelView) {
        super(loginPanelView);
    }

    /**
     * Only stores the values here; the number reaches the input field when createLoginView builds
     * it.
     */
    public InputPhoneLoginStrategy(KSLoginPanelView loginPanelView, String passportUid, String phone) {
        this(loginPanelView);
        this.mPassportUid = passportUid;
        this.mPhone = phone;
    }

    /**
     * Can be called before or after the form exists. Fields are always updated, and the widgets
     * only if createLoginView has already created them.
     */
    public void setPhoneNumberAndPassportId(String phone, String passportUid) {
        this.mPhone = phone;
        this.mPassportUid = passportUid;
        if (mEtPhoneNumber != null) {
            // setText fires the phone TextWatcher first, which may enable the button.
            // startCountDown then runs after it, so the disabled state is what remains.
            this.mEtPhoneNumber.setText(phone);
        }
        // A non-empty passport UID starts the resend countdown right away. That blocks a new code
        // request for the countdown period.
        if (!TextUtils.isEmpty(passportUid)) {
            if (mBtnGetSecurityCode != null) {
                startCountDown(mBtnGetSecurityCode);
            }
        }
    }


    @Override
    public View getSubLoginView(ViewGroup container) {
        // The container is used only for layout parameters (attachToRoot is false), so the caller
        // adds the returned view itself.
        View view = LayoutInflater.from(getActivity()).inflate(ResUtil.getLayout(getActivity(), "allin_teltatra_kssdk_sub_login_input_phone"), container, false);

        TextView btnSubLoginPhone = view.findViewById(ResUtil.getId(getActivity(), "tv_sub_input_phone_login_btn"));
        btnSubLoginPhone.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                KSReport.loginReport("allin_sdk_smscode_login_click", null);
                // mEtPhoneNumber and mEtSecurityCode are created in createLoginView, so that
                // method must have run before this button is clicked.
                String phoneNumber = mEtPhoneNumber.getText().toString();
                // Only the length is checked. A masked number such as "123****8901", which is 11
                // characters, passes and is sent together with mPassportUid.
                if (TextUtils.isEmpty(phoneNumber)
                    || phoneNumber.length() != 11) {
                    ToastManager.showToast(getActivity(), LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_login_phone_empty_tips"));
                    return;
                }
                String securityCode = mEtSecurityCode.getText().toString();
                if (TextUtils.isEmpty(securityCode)) {
                    ToastManager.showToast(getActivity(), LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_input_security_code"));
                    return;
                }

                // Codes of at least six characters pass and longer ones are not cut. For example
                // "12345" is rejected and "123456" goes on to the privacy check.
                if (securityCode.length() < 6) {
                    ToastManager.showToast(getActivity(), LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_sms_verify_error"));
                    return;
                }
                //合规弹框
                checkPrivacyPolicyAccepted(() -> {
                    //电话验证码登录
                    mLoginPresenter.phoneCodeLogin(mPassportUid,phoneNumber, securityCode);
                });

            }
        });
        return view;
    }

    @Override
    public void createLoginView() {
        // The exposure report is sent on every call, including when the cached view is reused.
        HashMap<String, Object> map = new HashMap<>();
        map.put("mobile_login_type", "1");
        KSReport.loginReport("allin_sdk_login_phone_number_input_show", map);

        // Reuse path: the listeners are already attached to mRootView, so the panel only needs the
        // view again. If mLoginPanelView is null, the code falls through and inflates a fresh
        // form.
        if (mRootView != null && mLoginPanelView != null) {
            this.mLoginPanelView.onLoginViewCreated(this, mRootView);
            return;
        }

        Context context = getActivity();
        // Inflated with no parent. The panel receives it through onLoginViewCreated at the end of
        // this method and decides where it goes.
        mRootView = LayoutInflater.from(context).inflate(ResUtil.getLayout(context, "allin_teltatra_kssdk_login_input_phone"), null);
        mEtPhoneNumber = mRootView.findViewById(ResUtil.getId(context, "edt_input_phone_number"));
        TextView btnGetSimPhoneNumber = mRootView.findViewById(ResUtil.getId(context, "tv_get_sim_phone_number_btn"));
        mEtSecurityCode = mRootView.findViewById(ResUtil.getId(context, "edt_input_security_code"));
        mBtnGetSecurityCode = mRootView.findViewById(ResUtil.getId(context, "tv_get_security_code_btn"));

        // Prefills a number given to the constructor or to setPhoneNumberAndPassportId before the
        // view existed.
        if (!TextUtils.isEmpty(mPhone)) {
            mEtPhoneNumber.setText(mPhone);
        }

        //输入手机号点击
        mEtPhoneNumber.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                if (!firstClickPhone) {
                    KSReport.loginReport("allin_sdk_mobile_number_input_click", null);
                    firstClickPhone = true;
                }
            }
        });

        // 删除键清空带掩码的手机号，并清除对应的 passportUid
        mEtPhoneNumber.setOnKeyListener((view, keyCode, keyEvent) -> {
            // Only the key-down of delete is handled. When the text contains "****", the whole
            // field is cleared and the UID dropped. Returning true consumes the event, so no
            // single character is deleted. Any other key or action returns false and gets default
            // handling.
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    String txt = mEtPhoneNumber.getText().toString();
                    if (txt.contains("****")) {
                        mEtPhoneNumber.getText().clear();
                        mPassportUid = "";
                        return true;
                    }
                }
            }
            return false;
        });

        // Returning false lets the editor's default action handling run after the keyboard is
        // hidden.
        mEtPhoneNumber.setOnEditorActionListener((view, actionId, keyEvent) -> {
            if (EditorInfo.IME_ACTION_DONE == actionId) {
                SoftKeyBoardUtil.hideSoftKeyBoard(context, view);
            }
            return false;
        });

        mEtPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.length();
                // Text is bold and larger while the field has content. The get-code button is
                // enabled by any content unless the resend countdown runs, and the 11-digit length
                // is checked only on click.
                if (length > 0) {
                    mEtPhoneNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getActivity().getResources().getDimension(
                            ResUtil.getDimen(getActivity(), "allin_teltatra_28px")));
                    mEtPhoneNumber.setTypeface(Typeface.DEFAULT_BOLD);
                    // While the countdown runs, mCountDownTimer is non-null, so typing cannot
                    // re-enable the button early. onFinish clears the timer and enables the
                    // button.
                    mBtnGetSecurityCode.setEnabled(mCountDownTimer == null);
                } else {
                    mEtPhoneNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getActivity().getResources().getDimension(
                            ResUtil.getDimen(getActivity(), "allin_teltatra_24px")));
                    mEtPhoneNumber.setTypeface(Typeface.DEFAULT);
                    mBtnGetSecurityCode.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Only changes text size and weight; the code length is checked only when submit is
        // clicked.
        mEtSecurityCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged (CharSequence s,int start, int before, int count){
                int length = s.length();
                if (length > 0) {
                    mEtSecurityCode.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getActivity().getResources().getDimension(
                            ResUtil.getDimen(getActivity(), "allin_teltatra_28px")));
                    mEtSecurityCode.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    mEtSecurityCode.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getActivity().getResources().getDimension(
                            ResUtil.getDimen(getActivity(), "allin_teltatra_24px")));
                    mEtSecurityCode.setTypeface(Typeface.DEFAULT);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //输入验证码点击
        mEtSecurityCode.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                if (!firstClickSecurityCode) {
                    KSReport.loginReport("allin_sdk_smscode_input_click", null);
                    firstClickSecurityCode = true;
                }
            }
        });

        //获取验证码
        mBtnGetSecurityCode.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                KSReport.report("allin_sdk_login_smscode_get_click", null);
                String phoneNum = mEtPhoneNumber.getText().toString();
                //判断手机号
                if (TextUtils.isEmpty(phoneNum)
                    || phoneNum.length() != 11) {
                    ToastManager.showToast(getActivity(), LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_login_phone_empty_tips"));
                    return;
                }
                // The keyboard is hidden before the request starts, so the toast from either
                // result is not covered.
                SoftKeyBoardUtil.hideSoftKeyBoard(context, v);
                // 发送验证码请求
                sendVerifyCode(phoneNum);
            }
        });

        //是否支持取号
        boolean isSupport = OperatorManager.getInstance().supportsPhoneNumberFetching(context);
        // The fetch button is shown only when OperatorManager reports that number fetching is
        // supported for this context.
        if (isSupport) {
            btnGetSimPhoneNumber.setVisibility(View.VISIBLE);
        } else {
            btnGetSimPhoneNumber.setVisibility(View.GONE);
        }

        //一键取号
        btnGetSimPhoneNumber.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // The loading view stays up during the asynchronous fetch, and both callbacks
                // dismiss it before doing anything else.
                showLoading();
                KSReport.report("allin_sdk_mobile_number_get_click", null);
                //开始取号
                OperatorManager.getInstance().loadPhoneNumber(new OnLoadPhoneListener() {
                    @Override
                    public void onSuccess(String phoneNumber) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("result", "1");
                        KSReport.report("allin_sdk_mobile_number_get_result", map);
                        //取号成功
                        dismissLoading();
                        // On success this screen is replaced: a quick-login strategy carrying the
                        // fetched number becomes the main login view.
                        BaseThirdPartyLoginStrategy quickLoginPanelViewType = LoginStrategyFactory.newPhoneQuickLogin(
                            getLoginPanelView(), phoneNumber, 2);

                        LoginPanelController.getInstance().changeMainLoginViewType(quickLoginPanelViewType);
                    }

                    @Override
                    public void onFailed(OperatorError errorData) {
                        Flog.i(TAG, "loadPhoneNumber failed " + errorData.toString());
                        dismissLoading();
                        Map<String, Object> map = new HashMap<>();
                        map.put("result", errorData.getCode());
                        map.put("errorMsg", errorData.getErrorMsg());
                        KSReport.report("allin_sdk_mobile_number_get_result", map);
                        // On failure the user stays on this form, and the operator error code is
                        // appended in brackets.
                        ToastManager.showToast(getActivity(), "本机号码获取失败，请使用手机号验证码登录" + "[" + errorData.getCode() + "]");
                    }
                });
            }
        });

        // A fresh form is passed to the panel only when one exists; otherwise the inflated view
        // stays cached in mRootView for a later call.
        if (mLoginPanelView != null) {
            this.mLoginPanelView.onLoginViewCreated(this, mRootView);
        }
    }

    /**
     * Requests an SMS code for the number with the current mPassportUid. The countdown starts only
     * on success. On failure the button keeps whatever state the text watcher gave it, so the user
     * can retry at once.
     */
    private void sendVerifyCode(String phoneNum) {
        VerifyCodeHelper.getInstance().sendVerifyCode(phoneNum, mPassportUid, new OnSendVerifyCodeListener() {
            @Override
            public void onSuccess() {
                Map<String, Object> map = new HashMap<>();
                map.put("result", "1");
                KSReport.loginReport("allin_sdk_login_smscode_get_result", map);
                ToastManager.showToast(getActivity(), LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_security_code_send_success"));
                mBtnGetSecurityCode.setEnabled(false);
                startCountDown(mBtnGetSecurityCode);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                Map<String, Object> map = new HashMap<>();
                map.put("result", errorCode);
                if (!TextUtils.isEmpty(errorMsg)) {
                    map.put("errorMsg", errorMsg);
                }
                KSReport.loginReport("allin_sdk_login_smscode_get_result", map);
                // Uses the same toast rules as a failed login: a network error gets the localized
                // text, anything else shows a message with the code.
                showToast(errorCode, errorMsg);
            }

        });
    }

    /**
     * Each call cancels a running timer, disables the button and starts a new timer. onFinish
     * re-enables the button whatever its state was.
     */
    private void startCountDown(TextView btnGetSecurityCode) {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        btnGetSecurityCode.setEnabled(false);
        mCountDownTimer = new CountDownTimer(COUNTDOWN_MILLIS, COUNTDOWN_INTERVAL) {

            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates. For example, 58,400 ms remaining gives 58, shown as
                // "58s后可重发".
                int time = (int) (millisUntilFinished / 1000);
                btnGetSecurityCode.setText(time + "s后可重发");
            }

            @Override
            public void onFinish() {
                // Cleared first so the phone TextWatcher treats the countdown as over and may
                // enable the button again.
                mCountDownTimer = null;
                btnGetSecurityCode.setText(LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_get_security_code"));
                btnGetSecurityCode.setEnabled(true);
            }
        }.start();
    }

    @Override
    public int quickLoginLayoutId() {
        return ResUtil.getLayout(getActivity(), "allin_teltatra_kssdk_quick_login_phone");
    }

    @Override
    public void login(boolean isQuickLoginPanel) {
        //切换为手机验证码登录
        BaseThirdPartyLoginStrategy inputLoginStrategy = LoginStrategyFactory.newPhoneInputLogin(getLoginPanelView());
        LoginPanelController.getInstance().changeMainLoginViewType(inputLoginStrategy);
    }

    @Override
    public LoginType getLoginType() {
        return mLoginType;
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
    public void showLoading() {
        // Both loading methods do nothing when no panel view is attached.
        if (getLoginPanelView() != null) {
            getLoginPanelView().showLoading(false);
        }
    }

    @Override
    public void dismissLoading() {
        if (getLoginPanelView() != null) {
            getLoginPanelView().dismissLoading();
        }
    }

    @Override
    public void phoneLoginSuccess(String passportToken) {
        Map<String, String> data = new HashMap<>();
        data.put("passportToken", passportToken);
        loginGameCenter(data);
    }

    @Override
    public void phoneLoginFailed(int resultStatus, String errorMsg) {
        showToast(resultStatus, errorMsg);
    }

    /**
     * Picks the message in three steps. The network error code uses a fixed localized text.
     * Otherwise a non-empty server message is shown with its code, e.g. "bad code[1001]". If the
     * message is empty, the localized server-error text is used, e.g. "<server error>[500]".
     */
    public void showToast(int code, String errorMsg) {
        // -10002: 无网络
        if (code == KwaiNetException.ERROR_NETWORK) {
            ToastManager.showToast(getActivity(), LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_error_network"));
        } else {
            if (!TextUtils.isEmpty(errorMsg)) {
                ToastManager.showToast(getActivity(), errorMsg + "[" + code + "]");
            } else {
                String serverError = LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_server_error");
                ToastManager.showToast(getActivity(), serverError + "[" + code + "]");
            }
        }
    }

    /**
     * Reports the login type before building the auth result, so the click report is sent even if
     * the game-center step fails later.
     */
    private void loginGameCenter(Map<String, String> data) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("loginType", mLoginType.value());
        KSReport.loginReport("allin_sdk_login_loginchanel_click", map);
        ThirdPartyAuthResult authResult = new ThirdPartyAuthResult();
        authResult.setTokenInfo(data);
        loginToGameCenter(false, authResult);
    }

    /**
     * The timer is cancelled here so onFinish cannot touch the button after teardown. Nulling
     * mRootView makes the next createLoginView inflate a new form instead of reusing this one.
     */
    @Override
    public void finish() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        mPhone = null;
        mPassportUid = null;
        mRootView = null;
        super.finish();
    }
}
