/*
 * Shows a quick phone-number login screen with the detected number masked, an operator-specific
 * agreement line and a login button backed by PhoneQuickPresenter. loadMainLoginView reads the
 * operator type, inflates the view, then builds the agreement text that getProtocol hands out; the
 * operator type has to be read first because both steps use it. A tap on the login button passes
 * the privacy check, reports analytics and asks the presenter to log in by mLoginType. The
 * presenter answers through the PhoneQuickContract.View callbacks: a success becomes a game-center
 * login and a failure becomes a toast. The other-phone link swaps this screen for the phone input
 * screen.
 */
package com.teltatra.sdk.allin.channel.ks.account.oauth.phone;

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
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.helpers.LoginTypeDisplayManager;
import com.teltatra.sdk.allin.channel.ks.account.oauth.base.BaseThirdOAuthLogin;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.contracts.PhoneQuickContract;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.operator.OperatorManager;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.operator.model.OperatorType;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.presenters.PhoneQuickPresenter;
import com.teltatra.sdk.allin.channel.ks.account.views.KSLoginViewDisplay;
import com.teltatra.sdk.allin.channel.ks.account.views.KSPrivacyAgreementView;
import com.teltatra.sdk.allin.channel.ks.account.views.PrivacyTipDialogView;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;
import com.teltatra.sdk.allin.channel.ks.utils.KSReport;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneQuickOAuthLoginImpl extends BaseThirdOAuthLogin implements PhoneQuickContract.View {
  private static final String TAG = "PhoneQuickLoginViewType";
  /**
   * Starts as the constructor's type; the other-phone link overwrites it before switching screens,
   * and goLogin sends it to both analytics and the presenter.
   */
  private LoginType mLoginType;
  private String mPhoneNum;
  private PhoneQuickPresenter mPresenter;
  /**
   * Agreement text rebuilt by updatePrivacyPolicy on each loadMainLoginView; null until the first
   * load.
   */
  private SpannableString mProtocol;
  /**
   * Operator reported by OperatorManager at load time; read by the view builder, the agreement
   * text and the click report.
   */
  private OperatorType mOperatorType;

  /**
   * 构造方法
   */
  public PhoneQuickOAuthLoginImpl(KSLoginViewDisplay baseView, LoginType loginType, String phone) {
    super(baseView);
    mLoginType = loginType;
    mPhoneNum = phone;
    // The presenter gets this object as its view, so its results come back through showLoading,
    // dismissLoading, phoneAuthSuccess and phoneAuthFailed.
    mPresenter = new PhoneQuickPresenter(this);
  }

  @Override
  public void loadMainLoginView() {
    KSReport.loginReport("allin_sdk_login_mobile_quicklogin_show", null);
    // Has to run before loadPhoneQuickLoginView and updatePrivacyPolicy, which both read
    // mOperatorType.
    mOperatorType = OperatorManager.getInstance().getOperatorImpl().getType();
    loadPhoneQuickLoginView(mPhoneNum);
    //更新用户协议
    updatePrivacyPolicy(mOperatorType);
    loadMainViewFinish();
  }

  @Override
  public int subLoginLayoutId() {
    return ResUtil.getLayout(getActivity(), "allin_teltatra_kssdk_sublogin_kwai_layout");
  }

  @Override
  public void login(boolean noUi) {
    // When checkPrivacy returns true the login goes ahead here; otherwise goLogin is handed to it
    // as the action, so whether and when it runs is up to checkPrivacy.
    if (checkPrivacy(true, this::goLogin)) {
      goLogin();
    }
  }

  private void goLogin() {
    HashMap<String, Object> map = new HashMap<>();
    map.put("loginType", mLoginType.value());
    KSReport.loginReport("allin_sdk_login_loginchanel_click", map);
    HashMap<String, Object> mobileLoginTypeParams = new HashMap<>();
    // The operator key is left out when no operator was detected.
    if (mOperatorType != null) {
      mobileLoginTypeParams.put("operator", String.valueOf(mOperatorType.getValue()));
    }
    // BLACK_TAG_QUICK_LOGIN and PHONE_QUICK_CLICK are reported as "1", every other login type as
    // "0".
    mobileLoginTypeParams.put("mobile_login_type",
        (mLoginType == LoginType.BLACK_TAG_QUICK_LOGIN
            || mLoginType == LoginType.PHONE_QUICK_CLICK) ? "1" : "0");
    KSReport.loginReport("allin_sdk_mobile_number_quick_login_click", mobileLoginTypeParams);
    mPresenter.phoneQuickLoginByType(mLoginType);
  }

  @Override
  public LoginType getLoginType() {
    return mLoginType;
  }

  private void loadPhoneQuickLoginView(String loginAccount) {
    // A view from an earlier load is detached from its parent first, so reloading does not leave
    // the old view attached.
    if (mMainLoginView != null) {
      ViewGroup parent = (ViewGroup) (mMainLoginView.getParent());
      if (parent != null) {
        parent.removeView(mMainLoginView);
      }
    }
    mMainLoginView = LayoutInflater.from(getActivity())
        .inflate(ResUtil.getLayout(getActivity(), "allin_teltatra_kssdk_login_phone_quick"), null);
    View ctccInfoLayout = mMainLoginView.findViewById(ResUtil.getId(getActivity(), "ll_ctcc_info"));
    TextView phoneNumTv =
        mMainLoginView.findViewById(ResUtil.getId(getActivity(), "phone_num_tv"));
    // With an empty number the number text and the CTCC info row keep their layout defaults.
    if (!TextUtils.isEmpty(loginAccount)) {
      // mask the middle four digits
      String encodeStr =
          loginAccount.substring(0, 3) + "****" + loginAccount.substring(7);
      // The CTCC info row is shown only when that operator was detected.
      if (mOperatorType == OperatorType.CTCC) {
        ctccInfoLayout.setVisibility(View.VISIBLE);
      } else {
        ctccInfoLayout.setVisibility(View.GONE);
      }
      // For example 13812345678 shows as 138****5678; characters 3 to 6 are replaced whatever the
      // length, so the input needs at least seven characters.
      phoneNumTv.setText(encodeStr);
    }
    TextView phoneQuickLoginBtn = mMainLoginView.findViewById(ResUtil.getId(getActivity(), "phone_quick_login_btn"));
    phoneQuickLoginBtn.setText(LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_phone_quick_login"));
    phoneQuickLoginBtn.setOnClickListener(new SingleClickListener() {
      @Override
      protected void onSingleClick(View v) {
        login(false);
      }
    });
    TextView phoneQuickLoginAnotherTv =
        mMainLoginView.findViewById(ResUtil.getId(getActivity(),
            "phone_quick_login_another_phone"));
    phoneQuickLoginAnotherTv.setOnClickListener(new SingleClickListener() {
      @Override
      protected void onSingleClick(View v) {
        KSReport.loginReport("allin_sdk_mobile_number_login_click", null);
        // The follow-up type is phone verification code when a server is set and BLACK_TAG
        // otherwise; it is stored in mLoginType as well as passed to the new input screen.
        if (KSApiProxy.isServerSet()) {
          mLoginType = LoginType.PHONE_VERIFICATION_CODE;
        } else {
          mLoginType = LoginType.BLACK_TAG;
        }
        LoginTypeDisplayManager.getInstance().changeMainLoginViewType(new InputPhoneOAuthLoginImpl(getLoginView(), mLoginType));
      }
    });
  }

  private void updatePrivacyPolicy(OperatorType operatorType) {
    String privacy = LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_phone_quick_login_check_privacy");
    // The template's format slot gets the localized operator name; for any other operator value
    // the template is used unformatted.
    switch (operatorType) {
      case CUCC:
        privacy = String.format(privacy, LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_cucc"));
        break;
      case CMCC:
        privacy = String.format(privacy, LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_cmcc"));
        break;
      case CTCC:
        privacy = String.format(privacy, LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_ctcc"));
        break;
      default:
        break;
    }
    mProtocol = wrapProtocol(privacy);
  }

  public SpannableString getProtocol() {
    return mProtocol;
  }

  /**
   * Splits the text by its first and last 《…》 titles: gray plain parts toggle the agreement
   * checkbox, the first title is orange, underlined and opens the privacy dialog, the last title
   * is orange, underlined and opens the operator policy. For "Agree 《A》 and 《B》" (length 17) the
   * gray parts are 0–7, 9–15 and 17–17 and the titles 6–9 and 14–17, so the first two gray parts
   * also cover the next 《. The text needs both brackets; with a single title both title spans
   * cover the same range.
   */
  private SpannableString wrapProtocol(String protocol) {
    SpannableString spannableString = new SpannableString(protocol);
    int privacyStart = protocol.indexOf("《");
    int privacyEnd = protocol.indexOf("》");
    spannableString.setSpan(new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        updatePolicyCheckBoxState();
      }

      @Override
      public void updateDrawState(TextPaint ds) {
        ds.setColor(Color.parseColor("#999999"));
        ds.setUnderlineText(false);
      }
    }, 0, privacyStart + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    spannableString.setSpan(new SingleClickableSpan() {
      @Override
      protected void onSingleClick(View widget) {
        KSApiProxy.showPrivacyProtocolDialog();
      }
    }, privacyStart, privacyEnd + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    spannableString.setSpan(new UnderlineSpan(), privacyStart, privacyEnd + 1,
        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6d02")),
        privacyStart, privacyEnd + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);


    int operatorStart = protocol.lastIndexOf("《");
    int operatorEnd = protocol.lastIndexOf("》");
    spannableString.setSpan(new SingleClickableSpan() {
      @Override
      protected void onSingleClick(View widget) {
        //显示运营商隐私协议
        PrivacyTipDialogView.showOperatorPolicy(getActivity());
      }
    }, operatorStart, operatorEnd + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    spannableString.setSpan(new UnderlineSpan(), operatorStart, operatorEnd + 1,
        Spannable.SPAN_INCLUSIVE_INCLUSIVE);

    spannableString.setSpan(new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        updatePolicyCheckBoxState();
      }

      @Override
      public void updateDrawState(TextPaint ds) {
        ds.setColor(Color.parseColor("#999999"));
        ds.setUnderlineText(false);
      }
    }, privacyEnd + 1, operatorStart + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6d02")),
        operatorStart, operatorEnd + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

    spannableString.setSpan(new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        updatePolicyCheckBoxState();
      }

      @Override
      public void updateDrawState(TextPaint ds) {
        ds.setColor(Color.parseColor("#999999"));
        ds.setUnderlineText(false);
      }
    }, operatorEnd + 1, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    return spannableString;
  }

  /**
   * 更新协议勾选状态
   */
  private void updatePolicyCheckBoxState() {
    // Both the login view and its agreement view may be absent; the toggle is then skipped.
    if (getLoginView() == null) {
      return;
    }
    KSPrivacyAgreementView privacyView = getLoginView().getPrivacyAgreementView();
    if (privacyView == null) {
      return;
    }
    // Flips the state, so tapping the plain agreement text acts like tapping the checkbox.
    privacyView.setCheckState(!privacyView.isChecked());
  }

  @Override
  public void showLoading() {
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
  public void phoneAuthSuccess(String serviceCode) {
    Map<String, String> map = new HashMap<>();
    // The code goes under passportToken when a server is set and under service_token otherwise;
    // loginToGameCenter receives it as a Bundle.
    if (KSApiProxy.isServerSet()) {
      map.put("passportToken", serviceCode);
    } else {
      map.put("service_token", serviceCode);
    }
    loginToGameCenter(false, map2Bundle(map));
  }

  @Override
  public void phoneAuthFailed(int retCode, String retMsg) {
    String msg = retMsg;
    // Network errors show a localized message in place of retMsg.
    if (retCode == KwaiNetException.ERROR_NETWORK) {
      msg = LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_error_network");
    }
    // If the message is JSON only its errorMsg is kept, e.g. {"errorMsg":"busy"} becomes busy; a
    // JSON object without errorMsg yields an empty string, and text that is not JSON stays as it
    // is.
    try {
      JSONObject jsonObject = new JSONObject(msg);
      msg = jsonObject.optString("errorMsg");
    } catch (JSONException ignored) {
    }
    // An empty result, from an empty retMsg or a missing errorMsg, falls back to a fixed retry
    // message.
    if (TextUtils.isEmpty(msg)) {
      msg = "登录失败，请重试！";
    }
    ToastManager.showToast(getActivity(), msg);
  }

  /**
   * This entry supplies no plugin class, button text or icon.
   */
  @Override
  public String loadPluginClassName() {
    return null;
  }

  @Override
  public String mainLoginText() {
    return "";
  }

  @Override
  public String drawableIconId() {
    return null;
  }
}
