/*
 * Runs a username-and-password screen that swaps a login form and a registration form inside one
 * container, checks input locally, and hands valid requests to UsernameLoginPresenter. The
 * presenter answers through the UsernameLoginContract.View methods, and outcomes reach the host
 * through the OnUsernameLoginListener given to setOnUsernameLoginListener. The flag isRegister
 * decides what the main button submits and what the back button does. mPrivacyCheckStatus gates
 * every request behind a privacy prompt and is passed out with each listener callback. Flags read
 * from the construction Bundle control the back button and whether a phone-number hint dialog may
 * appear.
 */
package com.teltatra.sdk.allin.channel.ks.username.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltatra.sdk.allin.base.allinbase.interfaces.SingleClickListener;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiNetException;
import com.teltatra.sdk.allin.base.allinbase.utils.ToastManager;
import com.teltatra.sdk.allin.base.allinbase.utils.res.LanguageUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameView;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameViewManager;
import com.teltatra.sdk.allin.base.allinbase.views.view.AllinCommonDialog;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebViewManager;
import com.teltatra.sdk.allin.base.allinbase.views.webview.configs.AllinWebViewConfig;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.interfaces.OnInputPhoneLoginResultCallback;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.presenters.InputPhonePresenter;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.views.PhoneLoginCodeAndPasswordView;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.utils.BrandLogoUtil;
import com.teltatra.sdk.allin.channel.ks.account.views.KSEditText;
import com.teltatra.sdk.allin.channel.ks.account.views.KSPrivacyAgreementView;
import com.teltatra.sdk.allin.channel.ks.account.views.PrivacyTipDialogView;
import com.teltatra.sdk.allin.channel.ks.account.views.interfaces.OnEditTextFocusChangeListener;
import com.teltatra.sdk.allin.channel.ks.constants.ConstantHOST;
import com.teltatra.sdk.allin.channel.ks.user.usercenter.bridges.ReportActionBridge;
import com.teltatra.sdk.allin.channel.ks.user.usercenter.bridges.SaveScreenshotBridge;
import com.teltatra.sdk.allin.channel.ks.username.contracts.UsernameLoginContract;
import com.teltatra.sdk.allin.channel.ks.username.interfaces.OnUsernameLoginListener;
import com.teltatra.sdk.allin.channel.ks.username.presenters.UsernameLoginPresenter;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;
import com.teltatra.sdk.allin.channel.ks.utils.KSReport;
import com.teltatra.sdk.allin.channel.ks.webview.WebCookieManager;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Description 用户名密码注册-登录
 */

public class UsernameLoginView extends KwaiFrameView implements UsernameLoginContract.View {
    private static final String TAG = "UsernameLoginView";

    /**
     * Holds whichever sub-layout is current; addLoginView and addRegisterView empty it and inflate
     * a fresh form each time, so typed text is not kept across switches.
     */
    private LinearLayout mContentContainer;
    /**
     * The registration fields stay null until addRegisterView first runs, which is why register()
     * and the click handlers check them for null. addLoginView does not reset them, so after
     * switching back they still point at the detached registration views.
     */
    private KSEditText mEtRegisterUsername;
    private TextView mTvRegisterAccountHint;
    private KSEditText mEtRegisterPassword;
    private TextView mTvRegisterPasswordHint;
    private KSEditText mEtRegisterPasswordAgain;
    private TextView mTvRegisterPasswordAgainHint;
    /**
     * Reassigned on every addLoginView call to the views of the newly inflated login form.
     */
    private EditText mEtLoginUsername;
    private KSEditText mEtLoginPassword;

    private ImageView mIvBackBtn;
    private TextView tvUsernameLogin;

    /**
     * Created once in the constructor with this view, so every presenter result comes back through
     * the contract methods below.
     */
    private final UsernameLoginPresenter mUsernameLoginPresenter;
    private OnUsernameLoginListener mUsernameLoginListener;
    /**
     * True while the registration form is shown; the main button and the back button both branch
     * on it.
     */
    private boolean isRegister = false;

    /**
     * Whole string of 6 to 16 ASCII letters or digits: "abc123" passes, "abc12" is too short, and
     * "abc_123" fails on the underscore.
     */
    private static final String PASSWORD_REGEX = "^[a-zA-Z0-9]{6,16}$";
    /**
     * A letter followed by 5 to 15 letters or digits, so 6 to 16 characters in all: "a12345"
     * passes, while "123456" fails because it starts with a digit.
     */
    private static final String USER_NAME_REGEX = "^[a-zA-Z][a-zA-Z0-9]{5,15}$";
    /**
     * Eleven digits whose first digit is 1 and second is 3 to 9. Such input can never satisfy
     * USER_NAME_REGEX, because it starts with a digit.
     */
    public static final String PHONE_NUMBER_REGEX = "^1[3-9]\\d{9}$";
    /**
     * Bit flags OR-ed together by register(): 0x1, 0x10 and 0x100. For example, a bad username
     * plus a mismatched repeat password gives 0x101, which is logged in hex.
     */
    public static final int USER_NAME_MASK = 1 << 0;
    public static final int PASSWORD_MASK = 1 << 4;
    public static final int PASSWORD_AGAIN_MASK = 1 << 8;
    private KSPrivacyAgreementView mKSPrivacyAgreementView;

    /**
     * Bundle keys read by the constructor. A missing key, or a null bundle, leaves the matching
     * flag false.
     */
    public static final String PRIVACY_CHECK_STATUS_KEY = "privacy_check_status";
    public static final String NO_UI_LOGIN_KEY = "no_ui_login";

    /**
     * 隐私授权是否已经勾选
     */
    private boolean mPrivacyCheckStatus = false;

    public static final String SUPPORT_PHONE_LOGIN_KEY = "support_phone_login";


    /**
     * 仅在用户名注册时有效，注册手机号时，可提示使用手机号登录
     */
    private boolean supportPhoneLogin = false;

    /**
     * 是否为无界面登录
     */
    private boolean noUiLogin = false;

    /**
     * 手机提示框是否已弹出
     */
    private boolean phoneLoginDialogShow = false;

    /**
     * Reports the screen as shown as soon as it is built, before any view exists. It then reads
     * the three flags from the bundle.
     */
    public UsernameLoginView(Bundle bundle) {
        super(bundle);
        KSReport.loginReport("allin_sdk_login_username_input_show", null);
        mUsernameLoginPresenter = new UsernameLoginPresenter(this);
        if (bundle != null) {
            mPrivacyCheckStatus = bundle.getBoolean(PRIVACY_CHECK_STATUS_KEY, false);
            noUiLogin = bundle.getBoolean(NO_UI_LOGIN_KEY, false);
            supportPhoneLogin = bundle.getBoolean(SUPPORT_PHONE_LOGIN_KEY, false);
        }
    }


    /**
     * Fixed group and view identifiers for the frame framework; the verification callbacks re-show
     * this screen using getGroupId and getViewId.
     */
    @Override
    protected String groupId() {
        return "login";
    }

    @Override
    protected String viewId() {
        return "username_password";
    }

    @Override
    protected View onCreateRootView() {
        // Inflates the outer shell without a parent; the layout and every id below are looked up
        // by resource name at runtime through ResUtil.
        return LayoutInflater.from(getActivity()).inflate(
                ResUtil.getLayout(getActivity(), "allin_teltatra_login_username_login_view"), null
        );
    }

    /**
     * mIvBackBtn and tvUsernameLogin must be found before addLoginView runs, because it sets their
     * visibility and text.
     */
    @Override
    protected void initView() {
        mContentContainer = getRootView().findViewById(ResUtil.getId(getActivity(), "ll_username_login_container"));
        mIvBackBtn = getRootView().findViewById(ResUtil.getId(getActivity(), "iv_back_btn"));
        mIvBackBtn.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // On the registration form, back returns to the login form and clears
                // phoneLoginDialogShow, so the phone hint can be offered again on the next
                // registration. On the login form, back cancels the whole flow.
                if (isRegister) {
                    phoneLoginDialogShow = false;
                    addLoginView();
                } else {
                    cancelUsernameLogin();
                }
            }
        });

        ImageView closeButton = getRootView().findViewById(ResUtil.getId(getActivity(), "iv_close_btn"));
        closeButton.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                cancelUsernameLogin();
            }
        });

        tvUsernameLogin = getRootView().findViewById(ResUtil.getId(getActivity(), "tv_username_login"));
        tvUsernameLogin.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                // Clearing focus from the repeat-password field first runs its focus-loss check if
                // it was focused, so its marker is updated before submission.
                if (mEtRegisterPasswordAgain != null) {
                    mEtRegisterPasswordAgain.clearFocus();
                }
                if (isRegister) {
                    KSReport.loginReport("allin_sdk_login_username_register_create_click", null);
                    register();
                } else {
                    KSReport.loginReport("allin_sdk_login_username_input_click", null);
                    login();
                }
            }
        });

        handleLogo();

        // The screen always opens on the login form; the registration form is only reached through
        // its link.
        addLoginView();

        mKSPrivacyAgreementView = getRootView().findViewById(ResUtil.getId(getActivity(), "privacy_agreement_view"));
        // Restores the checkbox from the value passed in the bundle, so a choice made on an
        // earlier screen carries over.
        mKSPrivacyAgreementView.setCheckState(mPrivacyCheckStatus);
        mKSPrivacyAgreementView.setOnPrivacyPolicyClickListener(KSApiProxy::showPrivacyProtocolDialog);
        // Keeps mPrivacyCheckStatus in step with the checkbox and reports the new state as "1" or
        // "0" together with the username login type.
        mKSPrivacyAgreementView.setOnCheckedChangeListener(privacyCheckStatus -> {
            if (mEtRegisterPasswordAgain != null) {
                mEtRegisterPasswordAgain.clearFocus();
            }
            mPrivacyCheckStatus = privacyCheckStatus;
            HashMap<String, Object> params = new HashMap<>();
            params.put("check_state", privacyCheckStatus ? "1" : "0");
            params.put("loginType", LoginType.USERNAME.value());
            KSReport.loginReport("allin_sdk_agreement_click", params);
            Flog.d(TAG, "privacy check=" + privacyCheckStatus);
        });


    }

    /**
     * The logo stays as the layout defines it unless BrandLogoUtil returns a bitmap, in which case
     * it is set and made visible.
     */
    private void handleLogo() {
        ImageView imageView = getRootView().findViewById(ResUtil.getId(getActivity(), "iv_logo"));
        Bitmap image = BrandLogoUtil.loadImage();
        if (image != null) {
            imageView.setImageBitmap(image);
            imageView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 显示登录页面
     */
    private void addLoginView() {
        isRegister = false;
        // In no-UI login the back button is hidden on the login form; the close button and system
        // back still cancel.
        mIvBackBtn.setVisibility(noUiLogin ? View.GONE : View.VISIBLE);
        tvUsernameLogin.setText(LanguageUtil.getString(getActivity(), "allin_teltatra_login_username_login"));

        // Drops the previous form's views before inflating the login form into the container.
        mContentContainer.removeAllViews();

        View view = LayoutInflater.from(getActivity()).inflate(ResUtil.getLayout(getActivity(), "allin_teltatra_login_username_login"), null, true);
        mContentContainer.addView(view);

        mEtLoginUsername = view.findViewById(ResUtil.getId(getActivity(), "et_username"));
        mEtLoginPassword = view.findViewById(ResUtil.getId(getActivity(), "et_password"));
        // The hint text is resolved in two steps: ResUtil looks up the string resource, and
        // LanguageUtil maps it to the current language.
        mEtLoginPassword.setHint(LanguageUtil.getString(
                getActivity(), ResUtil.getString(
                        getActivity(), "allin_teltatra_login_username_input_password_tips"
                )
        ));
        mEtLoginPassword.setInputType(InputType.TYPE_CLASS_TEXT);
        TextView tvRegisterAccount = view.findViewById(ResUtil.getId(getActivity(), "tv_register_account"));
        tvRegisterAccount.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                KSReport.loginReport("allin_sdk_login_username_register_click", null);
                addRegisterView();
            }
        });
        TextView tvForgotPassword = view.findViewById(ResUtil.getId(getActivity(), "tv_forgot_password"));
        tvForgotPassword.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                KSReport.loginReport("allin_sdk_login_username_resetPassword_click", null);
                showForgotPasswordH5();
            }
        });

    }

    /**
     * 显示找回密码页面
     */
    private void showForgotPasswordH5() {
        // Opens the password reset page in the SDK web view, with the screenshot and report
        // bridges and with base info exposed to the page through getBaseInfo.
        String urlString = ConstantHOST.getUsernamePasswordResetUrl();
        AllinWebViewConfig config = new AllinWebViewConfig.Builder()
                .setUrl(urlString)
                .setTitle("更改密码")
                .setFloatingTitleBarEnabled(false)
                .addBridge(new SaveScreenshotBridge())
                .addBridge(new ReportActionBridge())
                .addBridgeParameters("getBaseInfo", getBaseInfoParameters())
                .addCookie(WebCookieManager.getDefaultWebCookie())
                .build();
        Activity activity = getActivity();
        // The config is built first, but nothing opens if the activity is gone or finishing; the
        // error is only logged.
        if (activity == null || activity.isFinishing()) {
            Flog.e(TAG, "open email register h5 activity is null or finishing");
            return;
        }
        AllinWebViewManager.getInstance().openWebView(activity, config);

    }

    /**
     * Supplies the host and channel version that the page can read through the getBaseInfo bridge
     * call.
     */
    private static Map<String, Object> getBaseInfoParameters() {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("host", ConstantHOST.HOST);
        parameters.put("channel-version", KSApiProxy.getChannelVersion());
        return parameters;
    }

    /**
     * 用户名密码登录
     */
    private void login() {
        // Does nothing if the login fields were never bound. The username is read from a plain
        // EditText via toString, while KSEditText.getText already returns a String.
        if (mEtLoginUsername != null && mEtLoginPassword != null) {
            String username = mEtLoginUsername.getText().toString();
            if (TextUtils.isEmpty(username)) {
                ToastManager.showToast(getActivity(), LanguageUtil.getString(
                        getActivity(), "allin_teltatra_login_username_input_name_tips"
                ));
                return;
            }
            String password = mEtLoginPassword.getText();
            if (TextUtils.isEmpty(password)) {
                ToastManager.showToast(getActivity(), LanguageUtil.getString(
                        getActivity(), "allin_teltatra_login_username_input_password_tips"
                ));
                return;
            }

            // Without privacy consent, a tip dialog is shown first; confirming it ticks the
            // checkbox and submits the same username and password captured here.
            if (mPrivacyCheckStatus) {
                mUsernameLoginPresenter.login(username, password);
            } else {
                PrivacyTipDialogView.show(getActivity(), mKSPrivacyAgreementView.getPrivacyText(), () -> {
                    mKSPrivacyAgreementView.setCheckState(true);
                    mUsernameLoginPresenter.login(username, password);
                });
            }
        }
    }

    /**
     * 显示注册页面
     */
    private void addRegisterView() {
        // Reports the registration form as shown each time it is opened.
        KSReport.loginReport("allin_sdk_login_username_register_show", null);
        isRegister = true;
        // Back is always visible on the registration form, even in no-UI login, because here it
        // only returns to the login form.
        mIvBackBtn.setVisibility(View.VISIBLE);
        tvUsernameLogin.setText(LanguageUtil.getString(getActivity(), "allin_teltatra_login_username_create_account"));

        mContentContainer.removeAllViews();

        View view = LayoutInflater.from(getActivity()).inflate(ResUtil.getLayout(getActivity(), "allin_teltatra_login_username_register"), null, true);
        mContentContainer.addView(view);

        mEtRegisterUsername = view.findViewById(ResUtil.getId(getActivity(), "et_register_username"));
        mEtRegisterUsername.setHint(LanguageUtil.getString(
                getActivity(), ResUtil.getString(
                        getActivity(), "allin_teltatra_login_username_register_input_name_tips"
                )
        ));
        mTvRegisterAccountHint = view.findViewById(ResUtil.getId(getActivity(), "tv_register_account_hint"));

        mEtRegisterPassword = view.findViewById(ResUtil.getId(getActivity(), "et_register_password"));
        mEtRegisterPassword.setHint(LanguageUtil.getString(
                getActivity(), ResUtil.getString(
                        getActivity(), "allin_teltatra_login_username_input_password_tips"
                )
        ));
        mEtRegisterPassword.setInputType(InputType.TYPE_CLASS_TEXT);
        mTvRegisterPasswordHint = view.findViewById(ResUtil.getId(getActivity(), "tv_register_password_hint"));

        mEtRegisterPasswordAgain = view.findViewById(ResUtil.getId(getActivity(), "et_register_password_again"));
        mEtRegisterPasswordAgain.setHint(LanguageUtil.getString(
                getActivity(), ResUtil.getString(
                        getActivity(), "allin_teltatra_login_username_input_password_again_tips"
                )
        ));
        mEtRegisterPasswordAgain.setInputType(InputType.TYPE_CLASS_TEXT);
        mTvRegisterPasswordAgainHint = view.findViewById(ResUtil.getId(getActivity(), "tv_register_password_again_hint"));


        // On focus, the username hint returns to its normal color and the input icon is hidden. On
        // focus loss, the text is validated, and the phone hint takes priority over the username
        // rule.
        mEtRegisterUsername.setOnFocusChangeListener((OnEditTextFocusChangeListener) (hasFocus, text) -> {
            if (hasFocus) {
                mTvRegisterAccountHint.setTextColor(getActivity().getResources().getColor(ResUtil.getColor(getActivity(), "allin_teltatra_login_username_register_tips_color")));
                mEtRegisterUsername.hideInputTipsIcon();
            } else {
                Flog.d(TAG, "phone login dialog already shown=" + phoneLoginDialogShow);
                // The phone hint appears only if it has not yet been shown during this
                // registration, the login is not no-UI, phone login is supported, and the text
                // looks like a phone number. The return skips the username marker; the dialog's
                // cancel button sets it instead.
                if (!phoneLoginDialogShow && (!noUiLogin) && supportPhoneLogin && isValidInput(text, PHONE_NUMBER_REGEX)) {
                    Flog.d(TAG, "showPhoneTipsDialog");
                    // 请检查您输入的账号是否为手机号
                    showPhoneTipsDialog(text);
                    return;
                }

                // Any text failing the username rule, including empty text, gets the error marker
                // and the error color on the hint line.
                if (!isValidInput(text, USER_NAME_REGEX)) {
                    Flog.d(TAG, "user name regex error");
                    mEtRegisterUsername.showInputError();
                    mTvRegisterAccountHint.setTextColor(getActivity().getResources().getColor(ResUtil.getColor(
                            getActivity(), "allin_teltatra_login_username_register_error_tips_color"
                    )));
                } else {
                    mEtRegisterUsername.showInputCorrect();
                }
            }
        });

        // On focus loss the password is checked against PASSWORD_REGEX; on focus, the hint line
        // returns to its normal color.
        mEtRegisterPassword.setOnFocusChangeListener((OnEditTextFocusChangeListener) (hasFocus, text) -> {
            if (hasFocus) {
                mTvRegisterPasswordHint.setTextColor(getActivity().getResources().getColor(ResUtil.getColor(getActivity(), "allin_teltatra_login_username_register_tips_color")));
            } else {
                if (!isValidInput(text, PASSWORD_REGEX)) {
                    mEtRegisterPassword.showInputError();
                    mTvRegisterPasswordHint.setTextColor(getActivity().getResources().getColor(ResUtil.getColor(
                            getActivity(), "allin_teltatra_login_username_register_error_tips_color"
                    )));
                } else {
                    mEtRegisterPassword.showInputCorrect();
                }
            }
        });

        mEtRegisterPasswordAgain.setOnFocusChangeListener((OnEditTextFocusChangeListener) (hasFocus, text) -> {
            if (hasFocus) {
                mTvRegisterPasswordAgainHint.setTextColor(getActivity().getResources().getColor(ResUtil.getColor(getActivity(), "allin_teltatra_login_username_register_tips_color")));
            } else {
                // Compares against the current password field only, so two empty fields count as
                // equal and are marked correct here; register() rejects an empty repeat
                // separately.
                if (!text.equals(mEtRegisterPassword.getText())) {
                    mEtRegisterPasswordAgain.showInputError();
                    mTvRegisterPasswordAgainHint.setTextColor(getActivity().getResources().getColor(ResUtil.getColor(
                            getActivity(), "allin_teltatra_login_username_register_error_tips_color"
                    )));
                } else {
                    mEtRegisterPasswordAgain.showInputCorrect();
                }
            }
        });

        // A touch anywhere on the root clears focus from the focused EditText, which triggers the
        // focus-loss checks above. Returning true consumes the touch. The listener is installed
        // when the registration form is shown and remains after switching back.
        getRootView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    View view = getActivity().getCurrentFocus();
                    if (view instanceof EditText) {
                        view.clearFocus();
                    }
                }
                return true;
            }
        });
    }


    /**
     * 用户名密码注册
     */
    private void register() {
        // Each of the three checks runs without returning early, so every bad field is marked at
        // once before a single toast is shown.
        if (mEtRegisterUsername != null && mEtRegisterPassword != null && mEtRegisterPasswordAgain != null) {
            int mask = 0;
            // The username and password are captured as final values so the privacy dialog
            // callback below can submit them later.
            final String username = mEtRegisterUsername.getText();
            if (!isValidInput(username, USER_NAME_REGEX)) {
                mask |= USER_NAME_MASK;
                mEtRegisterUsername.showInputError();
                mTvRegisterAccountHint.setTextColor(getActivity().getResources().getColor(ResUtil.getColor(
                        getActivity(), "allin_teltatra_login_username_register_error_tips_color"
                )));
            }
            final String password = mEtRegisterPassword.getText();
            if (!isValidInput(password, PASSWORD_REGEX)) {
                mask |= PASSWORD_MASK;
                mEtRegisterPassword.showInputError();
                mTvRegisterPasswordHint.setTextColor(getActivity().getResources().getColor(ResUtil.getColor(
                        getActivity(), "allin_teltatra_login_username_register_error_tips_color"
                )));
            }

            String passwordAgain = mEtRegisterPasswordAgain.getText();
            // The repeat password fails when it is empty or differs from the password: "abc123"
            // against "abc124" sets bit 0x100.
            if (TextUtils.isEmpty(passwordAgain) || !password.equals(passwordAgain)) {
                mask |= PASSWORD_AGAIN_MASK;
                mEtRegisterPasswordAgain.showInputError();
                mTvRegisterPasswordAgainHint.setTextColor(getActivity().getResources().getColor(ResUtil.getColor(
                        getActivity(), "allin_teltatra_login_username_register_error_tips_color"
                )));
            }

            // Any set bit stops the request; the server is contacted only when all three fields
            // pass.
            if (mask != 0) {
                Flog.d(TAG, "mask=" + Integer.toHexString(mask));
                showRegisterErrorToast(mask);
                return;
            }

            if (mPrivacyCheckStatus) {
                mUsernameLoginPresenter.register(username, password);
            } else {
                PrivacyTipDialogView.show(getActivity(), mKSPrivacyAgreementView.getPrivacyText(), () -> {
                    mPrivacyCheckStatus = !mKSPrivacyAgreementView.isChecked();
                    mKSPrivacyAgreementView.setCheckState(mPrivacyCheckStatus);
                    mUsernameLoginPresenter.register(username, password);
                });
            }
        }
    }

    /**
     * Only one toast is shown, and a username error takes precedence: a mask of 0x11 shows only
     * the username message. A password or repeat error alone shows the shared password message.
     */
    private void showRegisterErrorToast(int mask) {
        if ((mask & USER_NAME_MASK) != 0) {
            ToastManager.showToast(getActivity(), LanguageUtil.getString(
                    getActivity(), "allin_teltatra_login_username_register_username_error_tips"
            ));
        } else if ((mask & PASSWORD_MASK) != 0 || (mask & PASSWORD_AGAIN_MASK) != 0) {
            ToastManager.showToast(getActivity(), LanguageUtil.getString(
                    getActivity(), "allin_teltatra_login_username_register_password_error_tips"
            ));
        }
    }

    /**
     * 显示输入的账号可能是手机号，是否使用手机号登录
     *
     * @param phoneNumber 用户输入的账号
     */
    private void showPhoneTipsDialog(String phoneNumber) {
        // The flag is set before the dialog opens, so later focus losses on the username field do
        // not open it again.
        phoneLoginDialogShow = true;
        KSReport.loginReport("allin_sdk_login_username_usePhoneNotice_show", null);
        // The typed text is placed on its own line. indexOf finds it because the fixed text around
        // it contains no digits, so the span colors exactly the typed number.
        String message = "您当前输入的账号" + '\n' + phoneNumber + '\n' + "可能是一个手机号，要使用手机号来登录吗？";
        SpannableString messageStyle = new SpannableString(message);
        int start = message.indexOf(phoneNumber);
        int end = start + phoneNumber.length();
        // Colors the typed number so it stands out in the dialog message.
        messageStyle.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6D02")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The dialog is a frame view added through KwaiFrameViewManager rather than a platform
        // dialog.
        AllinCommonDialog phoneTipsDialog = new AllinCommonDialog.Builder()
                .setTitle("提示")
                .setMessage(messageStyle)
                .setNegativeButton("取消", frameView -> {
                    // Cancel reports type 2 and marks the username as invalid, since a phone
                    // number cannot pass the username rule.
                    reportPhoneTipsClick(2);
                    mEtRegisterUsername.showInputError();
                    mTvRegisterAccountHint.setTextColor(getActivity().getResources().getColor(ResUtil.getColor(
                            getActivity(), "allin_teltatra_login_username_register_error_tips_color"
                    )));
                    frameView.finish();
                })
                .setPositiveButton("确定", frameView -> {
                    // Confirm reports type 1 and hands the consent state and the typed number to
                    // the listener so it can switch to phone login. It then closes both the dialog
                    // and this screen.
                    reportPhoneTipsClick(1);
                    if (mUsernameLoginListener != null) {
                        mUsernameLoginListener.onChangePhoneLogin(mPrivacyCheckStatus, phoneNumber);
                    }
                    frameView.finish();
                    finish();
                }).create();
        KwaiFrameViewManager.getInstance().add(getActivity(), phoneTipsDialog);
    }

    /**
     * Sends the dialog choice as the "type" parameter: 1 for confirm, 2 for cancel.
     */
    private void reportPhoneTipsClick(int type) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        KSReport.loginReport("allin_sdk_login_username_usePhoneNotice_click", params);
    }

    /**
     * Compiles the pattern on every call; matches() requires the whole input to match, so empty
     * text fails all three patterns used here.
     */
    private boolean isValidInput(String input, String regex) {
        final Pattern pattern = Pattern.compile(regex);
        final Matcher matcher = pattern.matcher(input);
        return matcher.matches();
    }


    /**
     * System back behaves like the close button, not like the on-screen back button, even while
     * the registration form is shown.
     */
    @Override
    protected void onBackPressed() {
        cancelUsernameLogin();
    }

    /**
     * Reports the current consent state to the listener, if one is set, before closing the screen.
     */
    private void cancelUsernameLogin() {
        if (mUsernameLoginListener != null) {
            mUsernameLoginListener.onCancel(mPrivacyCheckStatus);
        }
        finish();
    }


    public void setOnUsernameLoginListener(OnUsernameLoginListener listener) {
        mUsernameLoginListener = listener;
    }

    @Override
    public void showLoadingView() {
        showLoading(false);
    }

    @Override
    public void dismissLoadingView() {
        dismissLoading();
    }

    /**
     * Type 0 means direct success: the listener gets the token and the screen closes. Type 1 needs
     * a phone code check, and the returned token is passed on as the passport uid. Any other type
     * shows a server error toast and keeps the screen open.
     */
    @Override
    public void loginSuccess(String token, int type, String phoneNumber) {
        if (type == 0) {
            if (mUsernameLoginListener != null) {
                mUsernameLoginListener.onSuccess(token, mPrivacyCheckStatus);
            }
            finish();
        } else if (type == 1) {
            showVerifyCodeDialog(token, phoneNumber);
        } else {
            ToastManager.showToast(getActivity(), LanguageUtil.getString(
                    KSApiProxy.getContext(), "allin_teltatra_kssdk_server_error")
            );
        }
    }

    /**
     * 展示二次登录验证码页面
     *
     * @param passportUid 之前登录使用的 passport uid
     * @param phoneNumber   手机号
     */
    private void showVerifyCodeDialog(String passportUid, String phoneNumber) {
        // The uid and phone number are handed to the phone code view in a bundle, and the view is
        // opened in new-device login mode.
        Bundle bundle = new Bundle();
        bundle.putString("extra_passport_uid", passportUid);
        bundle.putString("extra_phone_num", phoneNumber);
        // The uid travels under the "extra_passport_uid" key, alongside the phone number.
        PhoneLoginCodeAndPasswordView view = new PhoneLoginCodeAndPasswordView(bundle, InputPhonePresenter.NEW_DEVICE_PHONE_LOGIN);
        // On success the new passport token goes to the listener, while this screen stays open.
        // Cancel and close both re-show this screen and show a cancel toast. Failure uses the same
        // toast as a failed login.
        view.setOnInputPhoneLoginResultCallback(new OnInputPhoneLoginResultCallback() {
            @Override
            public void onSuccess(String passportToken) {
                if (mUsernameLoginListener != null) {
                    mUsernameLoginListener.onSuccess(passportToken, mPrivacyCheckStatus);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                loginFailed(errCode, errMsg);
            }

            @Override
            public void onCancel() {
                KwaiFrameViewManager.getInstance().show(getGroupId(), getViewId());
                ToastManager.showToast(getActivity(), LanguageUtil.getString(
                        KSApiProxy.getContext(), "allin_teltatra_kssdk_login_cancel_tips")
                );
            }

            @Override
            public void onClose() {
                KwaiFrameViewManager.getInstance().show(getGroupId(), getViewId());
                ToastManager.showToast(getActivity(), LanguageUtil.getString(
                        KSApiProxy.getContext(), "allin_teltatra_kssdk_login_cancel_tips")
                );
            }
        });
        KwaiFrameViewManager.getInstance().add(getActivity(), view);
    }

    @Override
    public void loginFailed(int code, String msg) {
        // A network error code replaces the server message with a localized one. The code is
        // always appended, so code 500 with "busy" shows "busy [500]".
        if (code == KwaiNetException.ERROR_NETWORK) {
            msg = LanguageUtil.getString(
                    getActivity(), "allin_teltatra_kssdk_error_network"
            );
        }
        ToastManager.showToast(getActivity(), msg + " [" + code + "]");
    }

    @Override
    public void showRegisterSuccessView(String username, String password, String passportToken) {
        // Closes this screen first, then opens the success view with the new credentials. The
        // listener's onSuccess is held back until that view reports it has closed.
        finish();
        Bundle bundle = new Bundle();
        bundle.putString("username", username);
        bundle.putString("password", password);
        UsernameRegisterSuccessView registerSuccessView = new UsernameRegisterSuccessView(bundle);
        registerSuccessView.setViewCloseListener(() -> {
            if (mUsernameLoginListener != null) {
                mUsernameLoginListener.onSuccess(passportToken, mPrivacyCheckStatus);
            }
        });
        KwaiFrameViewManager.getInstance().add(getActivity(), registerSuccessView);
    }

    @Override
    public void registerFailed(int code, String msg) {
        // Formats errors the same way as loginFailed: a localized text for network errors, and the
        // code in brackets after any message.
        if (code == KwaiNetException.ERROR_NETWORK) {
            msg = LanguageUtil.getString(
                    getActivity(), "allin_teltatra_kssdk_error_network"
            );
        }
        ToastManager.showToast(getActivity(), msg + " [" + code + "]");
    }

}
