/*
 * Shows the one-tap phone login screen and drives its login. loadMainLoginView reads the operator
 * type first, then inflates a view with the masked number, then builds the operator-specific
 * agreement text that getProtocol hands out. The login button goes through login(false), which
 * reaches goLogin only as the callback of checkPrivacyPolicyAccepted; goLogin reports analytics
 * and asks PhoneQuickPresenter to log in. Results come back through phoneAuthSuccess, which passes
 * the token on to loginToGameCenter, or phoneAuthFailed, which either toasts a server error or
 * clears the cached token and moves to the input-phone login screen.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.phone;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltatra.sdk.allin.base.allinbase.interfaces.SingleClickListener;
import com.teltatra.sdk.allin.base.allinbase.interfaces.SingleClickableSpan;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiNetException;
import com.teltatra.sdk.allin.base.allinbase.utils.ToastManager;
import com.teltatra.sdk.allin.base.allinbase.utils.res.LanguageUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.channel.ks.account.auth.base.BaseThirdPartyAuthLogin;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.contracts.PhoneQuickContract;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.OperatorManager;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.model.OperatorType;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.presenters.PhoneQuickPresenter;
import com.teltatra.sdk.allin.channel.ks.account.beans.ThirdPartyAuthResult;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.helpers.LoginTypeDisplayManager;
import com.teltatra.sdk.allin.channel.ks.account.views.KSLoginViewDisplay;
import com.teltatra.sdk.allin.channel.ks.account.views.KSPrivacyAgreementView;
import com.teltatra.sdk.allin.channel.ks.account.views.PrivacyTipDialogView;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;
import com.teltatra.sdk.allin.channel.ks.utils.KSReport;

import java.util.HashMap;
import java.util.Map;

public class PhoneQuickPartyAuthLoginImpl extends BaseThirdPartyAuthLogin implements PhoneQuickContract.View {

    /**
     * mPhoneNum is the number shown masked on the screen; source is reported as the "type" of the
     * show event, and auto and manual are the values this class defines for it.
     */
    public PhoneQuickPartyAuthLoginImpl(
            KSLoginViewDisplay loginView, String mobileNumber, int source) {
        super(loginView);
        this.mPhoneNum = mobileNumber;
        // The presenter is given this instance, which implements PhoneQuickContract.View.
        this.mPresenter = new PhoneQuickPresenter(this);
        this.mSource = source;
    }

    /**
     * Values for mSource; login(true) builds its new screen with auto.
     */
    public static final int auto = 1;
    public static final int manual = 2;

    private static final String TAG = "PhoneQuickPartyAuthLoginImpl";
    private static final LoginType mLoginType = LoginType.PHONE_QUICK_CLICK;
    private final PhoneQuickPresenter mPresenter;
    private final String mPhoneNum;

    /**
     * Set in loadMainLoginView before the view and the agreement text are built, since both read
     * it.
     */
    private OperatorType mOperatorType;
    /**
     * Null until updatePrivacyPolicy has run.
     */
    private SpannableString mProtocol;
    private final int mSource;

    @Override
    public void loadMainLoginView() {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("type", mSource);
        KSReport.loginReport("allin_sdk_login_mobile_quicklogin_show", paramsMap);
        // The operator type has to be read before the next two calls: loadPhoneQuickLoginView uses
        // it to decide whether the CTCC info row is visible, and updatePrivacyPolicy uses it to
        // pick the operator name.
        this.mOperatorType = OperatorManager.getInstance().getOperatorImpl().getType();
        //注意不要删除，顺序不能改变
        loadPhoneQuickLoginView(mPhoneNum);
        updatePrivacyPolicy(mOperatorType);
        // Called last, once both mMainLoginView and mProtocol have been set.
        loadMainViewFinish();
    }

    @Override
    public int subLoginLayoutId() {
        return ResUtil.getLayout(getActivity(), "allin_teltatra_kssdk_sublogin_phone");
    }

    @Override
    public void login(boolean isSubLogin) {
        // A sub-login entry does not log in here; it swaps in a fresh instance of this screen with
        // source auto and the same phone number.
        if (isSubLogin) {
            // 进入一键登录界面
            PhoneQuickPartyAuthLoginImpl loginView =
                    new PhoneQuickPartyAuthLoginImpl(getLoginView(), mPhoneNum, auto);
            LoginTypeDisplayManager.getInstance().changeMainLoginViewType(loginView);
        } else {
            // 先判断用户协议
            checkPrivacyPolicyAccepted(this::goLogin);
        }
    }

    private void goLogin() {
        HashMap<String, Object> channelClickParams = new HashMap<>();
        channelClickParams.put("loginType", mLoginType.value());
        KSReport.loginReport("allin_sdk_login_loginchanel_click", channelClickParams);
        HashMap<String, Object> paramsMap = new HashMap<>();
        // The operator field is left out of the report when no operator type is known.
        if (mOperatorType != null) {
            paramsMap.put("operator", String.valueOf(mOperatorType.getValue()));
        }
        paramsMap.put("mobile_login_type", "0"); // 一键登录是0
        KSReport.loginReport("allin_sdk_mobile_number_quick_login_click", paramsMap);
        mPresenter.phoneQuickLogin();
    }

    @Override
    public LoginType getLoginType() {
        return mLoginType;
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

    /**
     * 加载手机本机账号登录界面
     *
     * @param phone phone
     */
    private void loadPhoneQuickLoginView(String phone) {
        // 先从父布局中移除
        if (mMainLoginView != null) {
            // Detaching the old view lets the freshly inflated one replace it; inflating with a
            // null root leaves the new view without a parent, so it can be added again.
            ViewGroup parent = (ViewGroup) mMainLoginView.getParent();
            if (parent != null) {
                parent.removeView(mMainLoginView);
            }
        }

        // 重新打开需要重新加载本机账号登录界面
        mMainLoginView =
                LayoutInflater.from(getActivity())
                        .inflate(
                                ResUtil.getLayout(
                                        getActivity(), "allin_teltatra_kssdk_login_phone_quick"),
                                null);
        View llCtccInfoView =
                mMainLoginView.findViewById(
                        ResUtil.getId(getActivity(), "ll_ctcc_info"));
        TextView phoneNumView =
                mMainLoginView.findViewById(
                        ResUtil.getId(getActivity(), "phone_num_tv"));
        // When the number is empty, both the CTCC row and the number text keep their layout
        // defaults. The mask keeps the first three characters and everything from index 7, so
        // "12345678901" shows as "123****8901"; a non-empty number shorter than seven characters
        // makes substring throw.
        if (!TextUtils.isEmpty(phone)) {
            // 隐藏中间四位
            String displayNumber = phone.substring(0, 3) + "****" + phone.substring(7);
            // The carrier info row is shown only for CTCC.
            llCtccInfoView.setVisibility(
                    mOperatorType == OperatorType.CTCC ? View.VISIBLE : View.GONE);
            phoneNumView.setText(displayNumber);
        }

        TextView phoneQuickLoginBtn =
                mMainLoginView.findViewById(
                        ResUtil.getId(getActivity(), "phone_quick_login_btn"));
        phoneQuickLoginBtn.setText(
                LanguageUtil.getString(
                        getActivity(), "allin_teltatra_kssdk_phone_quick_login"));
        // Takes the same path as any non-sub-login, so the privacy check runs before goLogin.
        phoneQuickLoginBtn.setOnClickListener(
                new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        login(false);
                    }
                });
        View phoneAnotherBtn =
                mMainLoginView.findViewById(
                        ResUtil.getId(getActivity(), "phone_quick_login_another_phone"));

        // Switches to the typed-number login screen without going through the privacy check.
        phoneAnotherBtn.setOnClickListener(
                new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        KSReport.loginReport(
                                "allin_sdk_mobile_number_login_click", null);
                        InputPhonePartyAuthLoginImpl loginView =
                                new InputPhonePartyAuthLoginImpl(
                                        getLoginView());
                        LoginTypeDisplayManager.getInstance().changeMainLoginViewType(loginView);
                    }
                });
    }

    /** 更新协议 */
    private void updatePrivacyPolicy(OperatorType operatorType) {
        String privacyAndQuickLoginPolicy =
                LanguageUtil.getString(
                        getActivity(), "allin_teltatra_kssdk_phone_quick_login_check_privacy");
        // operatorType must not be null, because a switch on a null enum throws
        // NullPointerException. Each known operator fills its localized name into the template;
        // any other type uses the template text exactly as loaded.
        switch (operatorType) {
            case CUCC:
                String unicomStr =
                        LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_cucc");
                privacyAndQuickLoginPolicy = String.format(privacyAndQuickLoginPolicy, unicomStr);
                break;
            case CMCC:
                String cmccStr = LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_cmcc");
                privacyAndQuickLoginPolicy = String.format(privacyAndQuickLoginPolicy, cmccStr);
                break;
            case CTCC:
                String ctccStr = LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_ctcc");
                privacyAndQuickLoginPolicy = String.format(privacyAndQuickLoginPolicy, ctccStr);
                break;
            default:
                break;
        }
        mProtocol = wrapProtocol(privacyAndQuickLoginPolicy);
    }

    /**
     * Returns null until loadMainLoginView has run.
     */
    public SpannableString getProtocol() {
        return mProtocol;
    }

    /**
     * The text must contain at least two 《》 pairs: the first is the privacy link and the last is
     * the operator policy link. With only one pair, the span between them starts after it ends and
     * setSpan throws. If 《 is missing entirely, a start of -1 throws. For "我已阅读《A》并同意《B》", the
     * spans are grey [0,4), link [4,7), grey [7,10), operator link [10,13) and grey [13,end).
     */
    private SpannableString wrapProtocol(String privacyAndQuickLoginPolicy) {
        SpannableString ss = new SpannableString(privacyAndQuickLoginPolicy);
        // 第一个《》
        int privacyStart = privacyAndQuickLoginPolicy.indexOf("《");
        int privacyEnd = privacyAndQuickLoginPolicy.indexOf("》");
        // The grey lead-in before the first 《 toggles the agreement checkbox when tapped instead
        // of opening any dialog.
        ss.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        updatePolicyCheckBoxState();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.parseColor("#999999"));
                        ds.setUnderlineText(false); // 去掉下划线
                    }
                },
                0,
                privacyStart,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);


        SingleClickableSpan privacyLinkSpan =
                new SingleClickableSpan() {
                    @Override
                    protected void onSingleClick(View widget) {
                        KSApiProxy.showPrivacyProtocolDialog();
                    }
                };

        // The +1 makes the range include the closing 》 itself; the link, underline and colour
        // spans all cover this same range.
        ss.setSpan(privacyLinkSpan, privacyStart, privacyEnd + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        UnderlineSpan privacyUnderline = new UnderlineSpan();
        ss.setSpan(privacyUnderline, privacyStart, privacyEnd + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ForegroundColorSpan privacyColorSpan =
                new ForegroundColorSpan(Color.parseColor("#ff6d02"));
        ss.setSpan(privacyColorSpan, privacyStart, privacyEnd + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // 运营商
        int operatorStart = privacyAndQuickLoginPolicy.lastIndexOf("《");
        int operatorEnd = privacyAndQuickLoginPolicy.lastIndexOf("》");
        SingleClickableSpan operatorLinkSpan =
                new SingleClickableSpan() {
                    @Override
                    protected void onSingleClick(View widget) {
                        PrivacyTipDialogView.showOperatorPolicy(getActivity());
                    }
                };
        ss.setSpan(operatorLinkSpan, operatorStart, operatorEnd + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        UnderlineSpan operatorUnderline = new UnderlineSpan();
        ss.setSpan(operatorUnderline, operatorStart, operatorEnd + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ClickableSpan middleTextSpan =
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        updatePolicyCheckBoxState();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.parseColor("#999999"));
                        ds.setUnderlineText(false); // 去掉下划线
                    }
                };
        // Grey text between the two links also toggles the checkbox when tapped.
        ss.setSpan(middleTextSpan, privacyEnd + 1, operatorStart, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ForegroundColorSpan operatorColorSpan =
                new ForegroundColorSpan(Color.parseColor("#ff6d02"));
        ss.setSpan(
                operatorColorSpan,
                operatorStart,
                operatorEnd + 1,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        ClickableSpan tailTextSpan =
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        updatePolicyCheckBoxState();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.parseColor("#999999"));
                        ds.setUnderlineText(false); // 去掉下划线
                    }
                };
        // Everything after the last 》 up to the end is the grey tail; when the text ends with 》
        // this span has zero length.
        ss.setSpan(
                tailTextSpan, operatorEnd + 1, ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return ss;
    }

    /**
     * Tapping the grey parts of the agreement text flips the checkbox; it does nothing when the
     * login view or its checkbox is absent.
     */
    private void updatePolicyCheckBoxState() {
        if (getLoginView() == null) return;
        KSPrivacyAgreementView checkBox = getLoginView().getPrivacyAgreementView();
        if (checkBox == null) return;
        checkBox.setCheckState(!checkBox.isChecked());
    }

    @Override
    public void showLoading() {
        if (getLoginView() != null) getLoginView().showLoading(false);
    }

    @Override
    public void dismissLoading() {
        if (getLoginView() != null) getLoginView().dismissLoading();
    }

    /**
     * Wraps the token under the key passportToken in a ThirdPartyAuthResult and hands that result
     * to loginToGameCenter.
     */
    @Override
    public void phoneAuthSuccess(String token) {
        Map<String, String> tokenInfo = new HashMap<>();
        tokenInfo.put("passportToken", token);
        ThirdPartyAuthResult authResult = new ThirdPartyAuthResult();
        authResult.setTokenInfo(tokenInfo);
        loginToGameCenter(false, authResult);
    }

    @Override
    public void phoneAuthFailed(int code, String msg, boolean isServerError) {
        String showMessage;
        // Server errors keep the user on this screen: the network error code swaps in the
        // localized network message, and an empty message falls back to a generic retry text.
        if (isServerError) {
            if (code == KwaiNetException.ERROR_NETWORK) {
                msg = LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_error_network");
            }

            if (!TextUtils.isEmpty(msg)) {
                showMessage = msg;
            } else {
                showMessage = "登录失败，请重试！";
            }
        } else {
            // Any other failure drops the operator's cached token and empties the view-type stack
            // before changeMainLoginViewType shows the input-phone screen, so the user continues
            // with code login.
            OperatorManager.getInstance().clearCacheToken();
            LoginTypeDisplayManager.getInstance().getMainLoginViewTypeStack().clear();
            InputPhonePartyAuthLoginImpl loginView =
                    new InputPhonePartyAuthLoginImpl(getLoginView());
            LoginTypeDisplayManager.getInstance().changeMainLoginViewType(loginView);
            showMessage = "本机号码一键登录失败，请使用手机号验证码登录";
        }
        // The code is appended in brackets on both paths, so code 1001 with message "X" toasts
        // "X[1001]".
        showMessage += "[" + code + "]";
        ToastManager.showToast(getActivity(), showMessage);
    }
}
