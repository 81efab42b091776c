/*
 * Login dialog that shows one main login method, up to three alternative login entries plus a
 * "more" entry, a QR-code shortcut, a brand logo and a privacy agreement checkbox. initView wires
 * the buttons and asks the LoginTypeDisplayManager singleton for either the default main method or
 * the one named in the arguments. The manager answers through onLoadMainLoginTypeSuccess, which
 * pushes the method onto the manager's shared stack and rebuilds the sub entries, QR button, logo
 * and agreement text. Back navigation reads the entry below the top of that stack. Closing pops
 * it, sends a cancel LoginResult to the listener and finishes, and finish clears the manager so
 * the next dialog starts empty.
 */
package com.teltatra.sdk.allin.channel.ks.account.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.teltatra.sdk.allin.base.allinbase.interfaces.SingleClickListener;
import com.teltatra.sdk.allin.base.allinbase.interfaces.SingleClickableSpan;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.res.LanguageUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameView;
import com.teltatra.sdk.allin.channel.ks.KSSDK;
import com.teltatra.sdk.allin.channel.ks.account.auth.base.BaseAuthLogin;
import com.teltatra.sdk.allin.channel.ks.account.auth.history.HistoryAccountAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.auth.kwai.KwaiAppPartyAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.auth.more.MoreLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.InputPhonePartyAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.PhoneQuickPartyAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.OperatorManager;
import com.teltatra.sdk.allin.channel.ks.account.auth.qq.QQOPartyAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.auth.taptap.TapTapPartyAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.auth.tourist.TouristAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.auth.wechat.WechatPartyAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.beans.LoginResult;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.helpers.LoginTypeDisplayManager;
import com.teltatra.sdk.allin.channel.ks.account.interfaces.AuthLoginResultListener;
import com.teltatra.sdk.allin.channel.ks.account.interfaces.LoginTypeDisplayLoadListener;
import com.teltatra.sdk.allin.channel.ks.account.interfaces.PrivacyCheckLoginListener;
import com.teltatra.sdk.allin.channel.ks.account.utils.BrandLogoUtil;
import com.teltatra.sdk.allin.channel.ks.account.views.interfaces.OnPrivacyCheckChangeListener;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;
import com.teltatra.sdk.allin.channel.ks.utils.KSReport;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * 调整登录展示界面 Display模式
 */
public class KSLoginViewDisplay extends KwaiFrameView implements LoginTypeDisplayLoadListener {

    private static final String TAG = "LoginView";
    /**
     * Main login method on screen; stays null until the first load callback, and onClickClose
     * treats null as "still loading".
     */
    private BaseAuthLogin mMainAuthLogin;

    private View mBtnQrLogin;
    private LinearLayout mMainLoginArea;
    private LinearLayout mSubLoginTypeArea;
    private View mBackView;
    private AuthLoginResultListener mAuthLoginResultListener;
    private KSPrivacyAgreementView mKSPrivacyAgreementView;
    private ImageView logoIV;
    /**
     * Checkbox state remembered for phone quick login only; updateProtocol restores it when that
     * method becomes main again.
     */
    private boolean mPhoneQuickPrivacyChecked;
    /**
     * Checkbox state remembered for every main method other than phone quick login, shared between
     * all of them.
     */
    private boolean mInputPhonePrivacyChecked;
    /**
     * Keeps the supported-types report to one send per dialog, although onLoadMainLoginTypeSuccess
     * runs on every method switch.
     */
    private boolean mSupportLoginTypeReported = false;
    /**
     * Login type requested by the "specify_login" argument; empty selects the default flow,
     * non-empty skips building the sub-login entries.
     */
    private String mSpecifyLoginType = "";

    public KSPrivacyAgreementView getPrivacyAgreementView() {
        return mKSPrivacyAgreementView;
    }

    public KSLoginViewDisplay(Bundle args) {
        super(args);
        if (null != args) {
            // The "" default keeps the field non-null when the key is absent, so TextUtils.isEmpty
            // decides the flow.
            mSpecifyLoginType = args.getString("specify_login", "");
        }
    }

    @Override
    protected void attachActivity(Activity activity) {
        super.attachActivity(activity);
    }

    @Override
    public View onCreateRootView() {
        return LayoutInflater.from(getActivity()).inflate(ResUtil.getLayout(getActivity(), "allin_teltatra_kssdk_login_view"), null);
    }

    @Override
    public void initView() {
        // 关闭按钮
        ImageView closeBtn = getRootView().findViewById(ResUtil.getId(getActivity(), "close_btn"));
        closeBtn.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                onClickClose();
            }
        });
        mBackView = getRootView().findViewById(ResUtil.getId(getActivity(), "back_btn"));
        mBackView.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                backLoginType();
            }
        });
        // 二维码登录按钮
        mBtnQrLogin = getRootView().findViewById(ResUtil.getId(getActivity(), "qr_login_btn"));
        mBtnQrLogin.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Finishing first also clears the manager's stack, then a fresh login is started
                // in QR-code mode through the account manager.
                finish();
                KSSDK.getAccountManager().login(getActivity(), LoginType.QRCODE.type());
            }
        });
        mMainLoginArea = getRootView().findViewById(ResUtil.getId(getActivity(), "login_area"));
        mSubLoginTypeArea = getRootView().findViewById(ResUtil.getId(getActivity(), "sub_login_type_area"));
        logoIV = getRootView().findViewById(ResUtil.getId(getActivity(), "logo_iv"));
        // Shows the logo right away; it is loaded again after every main-method load because
        // showMoreLoginType can hide it.
        handleLoginLogoImage();
        initCheckPrivacyView();

        if (TextUtils.isEmpty(mSpecifyLoginType)) {
            // 加载对应的登录方式
            LoginTypeDisplayManager.getInstance().initMainLoginView(this);
        } else {
            // Loads only the requested type; initSubLoginView then returns early, so no
            // alternative entries are shown.
            LoginTypeDisplayManager.getInstance().showLoginType(this, mSpecifyLoginType);
        }
    }

    /**
     * 初始化隐私政策
     */
    public void initCheckPrivacyView() {
        mKSPrivacyAgreementView = getRootView()
                .findViewById(ResUtil.getId(getActivity(), "privacy_agreement_view"));
        mKSPrivacyAgreementView.setOnPrivacyPolicyClickListener(KSApiProxy::showPrivacyProtocolDialog);

        mKSPrivacyAgreementView.setOnCheckedChangeListener(new OnPrivacyCheckChangeListener() {
            @Override
            public void onCheckedChanged(boolean isCheck) {
                // Reports each checkbox change with the current main type, and stores the new
                // state in the flag that matches that type so it survives switching.
                HashMap<String, Object> params = new HashMap<>();
                // The state is sent as the string "1" or "0", not a boolean.
                params.put("check_state", String.valueOf(isCheck ? 1 : 0));
                String loginTypeValue = LoginType.UNKNOWN.value();
                // Before the first main method loads, neither flag is updated and the event
                // carries LoginType.UNKNOWN.
                if (null != mMainAuthLogin) {
                    loginTypeValue = mMainAuthLogin.getLoginType() == null ?
                            LoginType.UNKNOWN.value() : mMainAuthLogin.getLoginType().value();
                    Flog.v(TAG, "onSingleClick mMainLoginViewType:" + mMainAuthLogin);
                    if (mMainAuthLogin instanceof PhoneQuickPartyAuthLoginImpl) {
                        mPhoneQuickPrivacyChecked = isCheck;
                        Flog.v(TAG, "onSingleClick mPhoneQuickPrivacyChecked:" + mPhoneQuickPrivacyChecked);
                    } else {
                        mInputPhonePrivacyChecked = isCheck;
                        Flog.v(TAG, "onSingleClick mInputPhonePrivacyChecked:" + mInputPhonePrivacyChecked);
                    }
                }
                params.put("loginType", loginTypeValue);
                KSReport.loginReport("allin_sdk_agreement_click", params);
                Flog.d("BaseLoginType", "privacy check:" + isCheck);
            }
        });
    }

    /**
     * Called by the manager whenever a main method is ready; the order below matters because
     * updateProtocol reads flags and visibility set by the earlier steps.
     */
    @Override
    public void onLoadMainLoginTypeSuccess(BaseAuthLogin loginViewType) {
        this.mMainAuthLogin = loginViewType;
        // Clears the previous method's view first so only one main view is ever in the area.
        mMainLoginArea.removeAllViews();
        mMainLoginArea.setVisibility(View.VISIBLE);
        mBackView.setVisibility(View.GONE);
        // The listener is copied onto each method at load time, so setAuthLoginResultListener must
        // run before loads happen.
        loginViewType.setAuthLoginResultListener(mAuthLoginResultListener);
        LoginTypeDisplayManager.getInstance().mainLoginViewTypeStackPush(loginViewType);
        int stackSize = LoginTypeDisplayManager.getInstance().getMainLoginViewTypeStackSize();
        // A history account view never offers back; for other views back appears only when the
        // stack holds an earlier method below this one (size > 1).
        if (loginViewType instanceof HistoryAccountAuthLoginImpl) {
            mBackView.setVisibility(View.GONE);
        } else {
            mBackView.setVisibility(stackSize > 1 ? View.VISIBLE : View.GONE);
        }
        View mainLoginView = loginViewType.getMainLoginView();
        mMainLoginArea.addView(mainLoginView);
        // 其他方式登录入口
        initSubLoginView();
        // 扫码登录
        handleQrcodeLogin(loginViewType);
        //加载 Logo
        handleLoginLogoImage();
        // 处理隐私政策
        updateProtocol(loginViewType);
        // 加载第一位结束
        dismissLoading();

        // Runs on every load but the flag stops it after the first successful report.
        reportSupportLoginType();
    }

    /**
     * 判断是否展示扫码登录
     */
    private void handleQrcodeLogin(BaseAuthLogin loginViewType) {
        // 开关开启时，手机号和一键登录界面显示扫码登录入口
        boolean entranceEnable = KSApiProxy.qrcodeLoginEntranceEnable();
        // The QR entry is tied to the phone views: on for phone input or phone quick login when
        // the entrance switch is on, hidden for every other type.
        boolean phoneView = loginViewType instanceof InputPhonePartyAuthLoginImpl
                || loginViewType instanceof PhoneQuickPartyAuthLoginImpl;
        boolean showQrLoginComplete = entranceEnable && phoneView;
        mBtnQrLogin.setVisibility(showQrLoginComplete ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onBackPressed() {
        onClickClose();
    }

    private void onClickClose() {
        // A close before the first method loads finishes without a cancel result or cancel report.
        if (mMainAuthLogin == null) {
            Flog.d(TAG, "MainLoginViewType is loading, need wait loading completed! ");
            finish();
            return;
        }
        Stack<BaseAuthLogin> stack = LoginTypeDisplayManager.getInstance().getMainLoginViewTypeStack();
        BaseAuthLogin topLogin = null;
        if (stack != null && !stack.isEmpty()) {
            // Pops the current top so the stack no longer holds the closed method.
            topLogin = stack.pop();
        }
        if (topLogin instanceof HistoryAccountAuthLoginImpl) {
            HistoryAccountAuthLoginImpl authLogin = (HistoryAccountAuthLoginImpl) topLogin;
            // A history account method can own a popup; it is dismissed here so it does not stay
            // on screen after the dialog finishes.
            if (null != authLogin.getHistoryPop()) {
                authLogin.getHistoryPop().dismiss();
            }
        }
        LoginType loginType = mMainAuthLogin.getLoginType() == null ? LoginType.UNKNOWN : mMainAuthLogin.getLoginType();
        // Code 10001 marks a user cancel; the type is the current main method, or UNKNOWN when it
        // has none.
        LoginResult result = new LoginResult(10001, "login cancel by user", null, loginType);
        if (mAuthLoginResultListener != null) {
            mAuthLoginResultListener.onResult(result);
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("loginType", loginType.value());
        KSReport.loginReport("allin_sdk_login_popup_cancel_click", params);
        // History account closes send an extra event on top of the general cancel event.
        if (mMainAuthLogin instanceof HistoryAccountAuthLoginImpl) {
            KSReport.loginReport("allin_sdk_login_history_cancel_click", null);
        }

        finish();
    }

    // 初始其他方式登录入口
    private void initSubLoginView() {
        // With a specified type the area keeps whatever the layout gave it.
        if (!TextUtils.isEmpty(mSpecifyLoginType)) {
            return;
        }
        // Hiding the agreement for history accounts also makes isCheckPrivacy pass straight
        // through, since it skips a GONE agreement view.
        if (mMainAuthLogin instanceof HistoryAccountAuthLoginImpl) {
            mSubLoginTypeArea.setVisibility(View.GONE);
            mKSPrivacyAgreementView.setVisibility(View.GONE);
            return;
        } else {
            mSubLoginTypeArea.setVisibility(View.VISIBLE);
            mKSPrivacyAgreementView.setVisibility(View.VISIBLE);
        }
        mSubLoginTypeArea.removeAllViews();

        List<BaseAuthLogin> subLoginTypes = LoginTypeDisplayManager.getInstance().getSubLoginTypes(this);
        int subViewMargin = getActivity().getResources().getDimensionPixelSize(ResUtil.getDimen(getActivity(), "allin_teltatra_16px"));
        int showCount = 0;
        for (int i = 0; i < subLoginTypes.size(); i++) {
            BaseAuthLogin item = subLoginTypes.get(i);
            // 设置登录结果回调
            item.setAuthLoginResultListener(mAuthLoginResultListener);
            View view = item.getSubLoginView();
            // A type with no sub view is neither added nor counted, so the next type takes its
            // slot.
            if (view == null) {
                continue;
            }
            mSubLoginTypeArea.addView(view);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            // Spacing trace with five types that all have views: i=0 and i=1 get a right margin
            // (showCount 0 and 1), i=2 does not (showCount is 2), showCount reaches 3 and the loop
            // breaks, so three icons show and the last has no right margin.
            if (i < subLoginTypes.size() - 1 && showCount < 2) {
                params.rightMargin = subViewMargin;
            }
            showCount++;
            if (showCount > 2) {
                break;
            }
        }
        // 更多登录方式弹窗
        if (subLoginTypes.size() > 3) {
            View view = LayoutInflater.from(getActivity()).inflate(ResUtil.getLayout(getActivity(), "allin_teltatra_kssdk_sublogin_more_layout"), null);
            view.setOnClickListener(new SingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    Log.d("branch", "" + mMainAuthLogin.getLoginType());
                    // A new MoreLoginImpl is built on each click, made the manager's main type,
                    // then drawn by showMoreLoginType.
                    MoreLoginImpl moreLogin = new MoreLoginImpl(KSLoginViewDisplay.this);
                    moreLogin.setAuthLoginResultListener(mAuthLoginResultListener);
                    LoginTypeDisplayManager.getInstance().changeMainLoginViewType(moreLogin);
                    showMoreLoginType(moreLogin);
                }
            });
            mSubLoginTypeArea.addView(view);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            // The "more" entry takes a left margin because the third icon before it got no right
            // margin.
            params.leftMargin = subViewMargin;
            KSReport.loginReport("allin_sdk_login_more_options_show", null);
        }
    }

    /**
     * Swaps the dialog into a full list of login types: main area hidden, sub area holds only the
     * list view, back shown and logo hidden; mMainAuthLogin is left unchanged.
     */
    private void showMoreLoginType(MoreLoginImpl loginViewType) {
        updateProtocol(loginViewType);
        mMainLoginArea.removeAllViews();
        mMainLoginArea.setVisibility(View.GONE);
        mSubLoginTypeArea.removeAllViews();
        mSubLoginTypeArea.addView(loginViewType.getSubLoginView());
        mSubLoginTypeArea.setVisibility(View.VISIBLE);
        mBackView.setVisibility(View.VISIBLE);
        logoIV.setVisibility(View.GONE);
    }

    /**
     * Goes back to the entry below the stack top: a "more" list is redrawn directly, any other
     * method is asked to load its main view again, and null does nothing.
     */
    public void backLoginType() {
        Flog.d(TAG, "backLoginType");
        BaseAuthLogin backLoginType = LoginTypeDisplayManager.getInstance().peekSecondLoginViewType();
        if (backLoginType instanceof MoreLoginImpl) {
            showMoreLoginType((MoreLoginImpl) backLoginType);
        } else if (backLoginType != null) {
            // Undoes the logo hiding done by showMoreLoginType.
            logoIV.setVisibility(View.VISIBLE);
            backLoginType.loadMainLoginView();
        }
    }

    /**
     * Sets the checkbox and text for the given method: phone quick login uses its own protocol
     * text and its own flag, which is forced to false when the operator has changed; every other
     * method shares the default text and the other flag.
     */
    private void updateProtocol(BaseAuthLogin loginViewType) {
        updateAgreementLayoutTopMargin(loginViewType);
        SpannableString privacyPolicy;
        if (loginViewType instanceof PhoneQuickPartyAuthLoginImpl) {
            if (OperatorManager.getInstance().isOperatorChanged()) {
                mKSPrivacyAgreementView.setCheckState(false);
            } else {
                mKSPrivacyAgreementView.setCheckState(mPhoneQuickPrivacyChecked);
            }
            Flog.v(TAG, "updateProtocol mPhoneQuickPrivacyChecked:" + mPhoneQuickPrivacyChecked);
            privacyPolicy = ((PhoneQuickPartyAuthLoginImpl) loginViewType).getProtocol();
        } else {
            mKSPrivacyAgreementView.setCheckState(mInputPhonePrivacyChecked);
            Flog.v(TAG, "updateProtocol mInputPhonePrivacyChecked:" + mInputPhonePrivacyChecked);
            privacyPolicy = getDefaultPolicy();
        }
        Flog.d(TAG, "updateProtocol loginType=" + loginViewType.getLoginType().value());
        // A null protocol leaves the previous text in place.
        if (privacyPolicy != null) {
            mKSPrivacyAgreementView.setPrivacyText(privacyPolicy);
        }
    }

    private void updateAgreementLayoutTopMargin(BaseAuthLogin loginViewType) {
        if (loginViewType == null) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mKSPrivacyAgreementView.getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        // Kwai app, tourist, WeChat, QQ and TapTap views use the 50px dimension above the
        // agreement; any other type, phone and "more" included, uses 22px.
        if (!(loginViewType instanceof KwaiAppPartyAuthLoginImpl
                || loginViewType instanceof TouristAuthLoginImpl
                || loginViewType instanceof WechatPartyAuthLoginImpl
                || loginViewType instanceof QQOPartyAuthLoginImpl
                || loginViewType instanceof TapTapPartyAuthLoginImpl)) {
            layoutParams.topMargin = getActivity().getResources().getDimensionPixelSize(ResUtil.getDimen(getActivity(), "allin_teltatra_22px"));
        } else {
            layoutParams.topMargin = getActivity().getResources().getDimensionPixelSize(ResUtil.getDimen(getActivity(), "allin_teltatra_50px"));
        }
        // Layout params are set again so the new margin takes effect.
        mKSPrivacyAgreementView.setLayoutParams(layoutParams);
    }

    /**
     * Builds the default agreement text. The string is expected to hold 《 first, then 》. Text from
     * the start up to 《 toggles the checkbox in grey with no underline; 《 through 》 inclusive
     * opens the privacy dialog, in orange and underlined.
     */
    public SpannableString getDefaultPolicy() {
        // 使用默认值
        String privacyText = LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_login_tip_check_privacy");
        // privacy点击区间
        SpannableString tipPrivacySp = new SpannableString(privacyText);
        int privacyStart = privacyText.indexOf("《");
        int privacyEnd = privacyText.indexOf("》");
        tipPrivacySp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Tapping the grey lead-in text flips the checkbox just as tapping the box would.
                boolean isAgreeProtocol = mKSPrivacyAgreementView.isChecked();
                mKSPrivacyAgreementView.setCheckState(!isAgreeProtocol);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#999999"));
                ds.setUnderlineText(false);
            }
        }, 0, privacyStart, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        tipPrivacySp.setSpan(new SingleClickableSpan() {
            @Override
            protected void onSingleClick(View view) {
                KSApiProxy.showPrivacyProtocolDialog();
            }
        }, privacyStart, privacyEnd + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tipPrivacySp.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6d02")),
                privacyStart, privacyEnd + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tipPrivacySp.setSpan(new UnderlineSpan(), privacyStart, privacyEnd + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return tipPrivacySp;
    }

    /**
     * Gate run before a login action: the listener continues at once when there is no agreement
     * view, it is hidden, or it is checked; otherwise a tip dialog shows the agreement text, and
     * here only its positive callback continues the login.
     */
    public void isCheckPrivacy(PrivacyCheckLoginListener loginListener) {
        if (mKSPrivacyAgreementView == null
                || mKSPrivacyAgreementView.getVisibility() == View.GONE
                || mKSPrivacyAgreementView.isChecked()) {
            loginListener.onPositiveClick();
        } else {
            PrivacyTipDialogView.show(getActivity(),
                    mKSPrivacyAgreementView.getPrivacyText(), new PrivacyTipDialogView.OnPrivacyClickListener() {
                        @Override
                        public void onPositiveClicked() {
                            // The box is unchecked when the dialog opens, so flipping it here
                            // normally checks it before the login goes on.
                            boolean isCheck = mKSPrivacyAgreementView.isChecked();
                            mKSPrivacyAgreementView.setCheckState(!isCheck);
                            loginListener.onPositiveClick();
                        }
                    });
        }
    }

    /**
     * Sets the box directly and leaves both remembered flags unchanged.
     */
    public void setPrivacyChecked(boolean isCheck) {
        if (mKSPrivacyAgreementView == null) {
            return;
        }
        mKSPrivacyAgreementView.setCheckState(isCheck);
    }

    @Override
    protected String groupId() {
        return "login";
    }

    @Override
    protected String viewId() {
        return "ks_login";
    }


    @Override
    public void finish() {
        // Every finish path, the QR shortcut and close included, sends the dismiss event and
        // empties the singleton's stack so the next dialog does not inherit it.
        KSReport.loginReport("allin_sdk_login_popup_dismiss", null);
        LoginTypeDisplayManager.getInstance().clear();
        super.finish();
    }

    private void reportSupportLoginType() {
        Set<LoginType> supportLoginType = LoginTypeDisplayManager.getInstance().getSupportLoginType();
        // An empty set skips the report without setting the flag, so a later load can still send
        // it.
        if (supportLoginType.size() > 0 && !mSupportLoginTypeReported) {
            HashMap<String, Object> params = new HashMap<>();
            StringBuilder loginTypeSb = new StringBuilder();
            Iterator<LoginType> iterator = supportLoginType.iterator();
            while (iterator.hasNext()) {
                LoginType loginType = iterator.next();
                if (TextUtils.isEmpty(loginType.value())) {
                    continue;
                }
                // Types with an empty value are skipped; e.g. values {"a","b"} build "a,b," and
                // the trailing comma is removed below to give "a,b".
                loginTypeSb.append(loginType.value()).append(",");
            }
            if (loginTypeSb.length() > 1) {
                loginTypeSb.deleteCharAt(loginTypeSb.length() - 1);
            }
            params.put("loginType", loginTypeSb.toString());
            params.put("loginActionType", String.valueOf(0));
            KSReport.loginReport("allin_sdk_login_popup_show", params);
            mSupportLoginTypeReported = true;
        }
    }

    private void handleLoginLogoImage() {
        // With no bitmap the view keeps its current image and visibility.
        Bitmap bitmap = BrandLogoUtil.loadImage();
        if (bitmap != null) {
            logoIV.setImageBitmap(bitmap);
            logoIV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must be set before initView triggers loads, because each method and sub entry copies this
     * reference when it is wired.
     */
    public void setAuthLoginResultListener(AuthLoginResultListener authLoginResultListener) {
        this.mAuthLoginResultListener = authLoginResultListener;
    }
}
