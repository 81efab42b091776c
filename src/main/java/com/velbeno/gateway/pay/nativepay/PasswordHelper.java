/*
 * Opens a password set or verify page through the pay router, builds that page's link from the pay
 * result and caller options, and waits for the page's reply on a global subscriber channel.
 * setPassword and verifyPassword each start the page and then register a PwSpbListener. The
 * listener matches the reply by this instance's identify key, copies any tokens into the pay
 * result and reports to the caller's PwResultCallback. The subscriber tokens are kept so that
 * onDestroy can unregister them when the owning screen goes away.
 */
package com.velbeno.gateway.pay.nativepay;

import android.app.Activity;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.velbeno.gateway.pay.api.IListener;
import com.velbeno.gateway.pay.api.PayManager;
import com.velbeno.gateway.pay.logger.PayLogger;
import com.velbeno.gateway.pay.params.KsPayResultModel;
import com.velbeno.gateway.pay.utils.Gsons;
import com.velbeno.gateway.pay.utils.LogUtils;
import com.velbeno.gateway.pay.utils.QueryValidator;
import com.velbeno.gateway.pay.utils.UriUtil;
import com.velbeno.utility.CollectionUtils;
import com.velbeno.utility.JsonUtils;
import com.velbeno.utility.TextUtils;

import java.util.Map;

public class PasswordHelper {
  private static final String TAG = "PasswordHelper";
  private final Activity mActivity;
  private final String mMerchantId;
  /**
   * Set once from the construction time in milliseconds and sent as identifyKey in every link, so
   * the listener drops replies that carry any other key.
   */
  private final String passwordIdentifyKey;
  /**
   * Subscription handles returned by addSpbGlobalSubscriber; each stays null until its flow has
   * started, and onDestroy skips null ones.
   */
  private String setPwToken, verifyPwToken;

  public PasswordHelper(Activity activity, String merchantId) {
    mActivity = activity;
    mMerchantId = merchantId;
    passwordIdentifyKey = String.valueOf(System.currentTimeMillis());
  }

  public String getMerchantId() {
    // Returns an empty string instead of a null or empty merchant id.
    return !TextUtils.isEmpty(mMerchantId) ? mMerchantId : "";
  }

  public void setPassword(KsPayResultModel payResultModel, PwResultCallback pwResultCallback) {
    // Set mode passes no fingerprint flags, no order params and -1 for the error code, so only the
    // payCode-driven branch can add biometric extras.
    String url = getPasswordUrl(payResultModel, false, false, null, false, false, false, -1);
    PayManager.getInstance().getKwaiPayConfig().startRouter(mActivity, url);
    setPwToken = PayManager.getInstance().getKwaiPayConfig().addSpbGlobalSubscriber("kspay-member-password-set", new PwSpbListener(payResultModel, pwResultCallback));
    LogUtils.i("PasswordHelper start set password");
  }

  public void verifyPassword(KsPayResultModel payResultModel, boolean ksPayFingerprintVerify,
                             boolean bizFingerprintVerify, Map<String, String> payOrderUrlParamsMap,
                             boolean biometricsUsable, PwResultCallback pwResultCallback,
                             boolean useFingerprint, int fingerprintErrorCode) {
    String url = getPasswordUrl(payResultModel, true, ksPayFingerprintVerify, payOrderUrlParamsMap, bizFingerprintVerify, biometricsUsable, useFingerprint, fingerprintErrorCode);
    PayManager.getInstance().getKwaiPayConfig().startRouter(mActivity, url);
    // The verify page answers on a different channel name from the set page, so each flow listens
    // only for its own page.
    verifyPwToken = PayManager.getInstance().getKwaiPayConfig().addSpbGlobalSubscriber("kspay-member-password-verify-cashier", new PwSpbListener(payResultModel, pwResultCallback));
    LogUtils.i("PasswordHelper start verify password");
  }

  /**
   * Builds the link from the configured link or a built-in default, then appends the fixed,
   * biometric, marketing, source and order parameters in that order. The pay result's signProduct
   * and extra query are applied last.
   */
  private String getPasswordUrl(KsPayResultModel payResultModel, boolean isVerifyPw,
                                boolean ksPayFingerprintVerify, Map<String, String> payOrderUrlParamsMap,
                                boolean bizFingerprintVerify, boolean biometricsUsable,
                                boolean useFingerprint, int fingerprintErrorCode) {
    String url;
    String source;
    if (isVerifyPw) {
      url = PayManager.getInstance().getKwaiPayConfig().getVerifyPwLink();
      if (TextUtils.isEmpty(url)) {
        url = "kwai://kds/react/bottom_sheet?bundleId=KwaiPayCashier&componentName=PaymentPassword&bgColor=%2300000000&maskOpacity=0.4&immersive=1&themeStyle=1&height=1&useActivity=1&screen=half&needProxy=true&signProduct=KSPAY_BANK_PAP&provider=KSPAY&state=VERIFY&useSPB=1";
      }
      // Example: provider "alipay" with channel type "FAMILY_CARD" gives the family-card source.
      // Otherwise "NEW_CARD_PAY" gives the new-card source, and any other pay type gives the
      // bind-card source.
      source = "alipay".equalsIgnoreCase((payResultModel.mProvider)) && "FAMILY_CARD".equalsIgnoreCase(payResultModel.mChannelType) ? "verify_password_familycard_beforepay" :
              "NEW_CARD_PAY".equals(payResultModel.mBankCardPayType) ? "verify_password_beforepay_new_card" : "verify_password_beforepay_bind_card";
    } else {
      url = PayManager.getInstance().getKwaiPayConfig().getSetPwLink();
      if (TextUtils.isEmpty(url)) {
        url = "kwai://kds/react/bottom_sheet?bundleId=KwaiPayCashier&componentName=PaymentPassword&bgColor=%2300000000&maskOpacity=0.4&immersive=1&themeStyle=1&height=1&useActivity=1&screen=half&needProxy=true&signProduct=KSPAY_BANK_PAP&provider=KSPAY&state=SET&useSPB=1";
      }
      source = "set_password_beforepay_new_card";
    }
    // Both default links already contain a query, so every appended parameter starts with "&".
    StringBuilder urlBuilder = new StringBuilder(url).append("&merchantId=").append(mMerchantId);

    urlBuilder.append("&price=").append(payResultModel.mActualAmount)
        .append("&identifyKey=").append(passwordIdentifyKey)
        .append("&showBiometricVerifyText=").append(ksPayFingerprintVerify);
    // Only the first matching branch applies, so at most one payCode and one payMsg are added.
    if (BankCardPay.needReopenBiometric(payResultModel.mPayCode)) {
      urlBuilder.append("&payCode=").append(payResultModel.mPayCode);
      urlBuilder.append("&payMsg=").append(Uri.encode(payResultModel.mPayMsg));
    } else if ("ORDER_TRADE_NEED_VERIFY_BIOINFO".equals(payResultModel.mPayCode) && bizFingerprintVerify) {
      urlBuilder.append("&payCode=").append("NEED_REOPEN_FINGERPRINT");
      urlBuilder.append("&payMsg=")
          .append(Uri.encode("系统指纹已变更，指纹验证将在密码验证成功后重启"));
    } else if (biometricsUsable) {
      urlBuilder.append("&payMsg=")
          .append(Uri.encode("系统指纹暂不可用，输入密码完成验证"));
    }

    if (useFingerprint) {
      urlBuilder.append("&biometricType=").append("FINGERPRINT");
    }

    // -1 means there is no biometric error to report.
    if (fingerprintErrorCode != -1) {
      urlBuilder.append("&biometricErrorCode=").append(fingerprintErrorCode);
    }

    // Server-provided marketing text wins. Otherwise the activity label names are joined, so
    // labels "A" and "B" become "A | B", which is then encoded.
    if (!TextUtils.isEmpty(payResultModel.mMarketing)) {
      urlBuilder.append("&marketing=").append(payResultModel.mMarketing);
    } else {
      if (payResultModel.activityInfo != null && !CollectionUtils.isEmpty(payResultModel.activityInfo.mActivityLabelInfos)) {
        String activityLabelStr = "";
        for (KsPayResultModel.ActivityLabelInfo activityLabelInfo : payResultModel.activityInfo.mActivityLabelInfos) {
          if (!TextUtils.isEmpty(activityLabelStr)) {
            activityLabelStr += " | ";
          }
          activityLabelStr += activityLabelInfo.mActivityLabelName;
        }
        if (!TextUtils.isEmpty(activityLabelStr)) {
          urlBuilder.append("&marketing=").append(Uri.encode(activityLabelStr));
        }
      }
    }

    // A sign-agreement source on the pay result overrides the source chosen above.
    source = !TextUtils.isEmpty(payResultModel.mSignAgreementSource) ? payResultModel.mSignAgreementSource : source;

    urlBuilder.append("&source=").append(source);

    // Order parameters are copied only when a map is given, and two of them are renamed:
    // channelType becomes providerChannelType and provider becomes paymentProvider.
    if (payOrderUrlParamsMap != null) {
      String outOrderNo = payOrderUrlParamsMap.get("outOrderNo");
      urlBuilder.append("&outOrderNo=").append(outOrderNo);

      String paymentMethod = payOrderUrlParamsMap.get("paymentMethod");
      urlBuilder.append("&paymentMethod=").append(paymentMethod);

      String channelType = payOrderUrlParamsMap.get("channelType");
      urlBuilder.append("&providerChannelType=").append(channelType);

      String providerChannel = payOrderUrlParamsMap.get("provider");
      urlBuilder.append("&paymentProvider=").append(providerChannel);
    }
    String newUrl = urlBuilder.toString();

    // Replace the link's default signProduct with the one from the pay result
    if (!TextUtils.isEmpty(payResultModel.mSignProduct)) {
      // The link is parsed so the existing signProduct, which both default links carry, can be
      // removed before the pay result's value is appended. A non-hierarchical link is left
      // unchanged.
      Uri uriData = Uri.parse(newUrl);
      if (uriData != null && uriData.isHierarchical()) {
        newUrl = UriUtil.removeUriParameter(uriData, "signProduct").toString()
            + "&signProduct=" + payResultModel.mSignProduct;
      }
    }
    // The extra query from the pay result is appended last, and only when QueryValidator accepts
    // it.
    return QueryValidator.isQueryValid(payResultModel.mVerifyPasswordExtra) ? newUrl + "&" + payResultModel.mVerifyPasswordExtra : newUrl;

  }

  /**
   * Unregisters through the stored handles and does nothing for a flow that never started.
   */
  public void onDestroy() {
    if (setPwToken != null) {
      PayManager.getInstance().getKwaiPayConfig().removeSpbSubscriber(setPwToken);
    }
    if (verifyPwToken != null) {
      PayManager.getInstance().getKwaiPayConfig().removeSpbSubscriber(verifyPwToken);
    }
  }

  /**
   * Declared as an inner class so that it can read the outer passwordIdentifyKey.
   */
  class PwSpbListener implements IListener {

    private final KsPayResultModel mPayResultModel;

    private final PwResultCallback mPwResultCallback;

    public PwSpbListener(KsPayResultModel payResultModel, PwResultCallback pwResultCallback) {
      this.mPayResultModel = payResultModel;
      this.mPwResultCallback = pwResultCallback;
    }

    @Override
    public void call(String spbVal) {
      JsonObject resJo = null;
      try {
        // An unparseable payload leaves resJo null, so the reply is dropped without calling the
        // callback.
        resJo = Gsons.KSPAY_GSON.fromJson(spbVal, JsonObject.class);
      } catch (Exception e) {
      }
      if (resJo == null) {
        return;
      }
      PayLogger.k(TAG, "password result spb data received");
      // Ignore results that belong to another password page
      String identifyKey = JsonUtils.optString(resJo, "identifyKey", null);
      // A missing identifyKey yields null, which also fails the match.
      if (!passwordIdentifyKey.equals(identifyKey)) {
        return;
      }

      String verifyPasswordToken = JsonUtils.optString(resJo, "verify_password_token", null);
      String verifyToken = JsonUtils.optString(resJo, "pay_verify_token", null);
      String verifyTokenType = JsonUtils.optString(resJo, "pay_verify_token_type", null);
      String bioTokenType = JsonUtils.optString(resJo, "bio_token_type", null);

      PayManager.getInstance().getKwaiPayConfig().removeSpbSubscriber("kspay-member-password-set");
      PayManager.getInstance().getKwaiPayConfig().removeSpbSubscriber("kspay-member-password-verify-cashier");

      // Success needs either verify_password_token, or both pay_verify_token and its type.
      // Example: no password token, verifyToken "a" and an empty type gives !(true && (false ||
      // true)) = false, so the flow is cancelled.
      boolean verifyOK = !(TextUtils.isEmpty(verifyPasswordToken) && (TextUtils.isEmpty(verifyToken) || TextUtils.isEmpty(verifyTokenType)));

      PayLogger.k(TAG, "password verify states: " + verifyOK);

      if (verifyOK) {
        // The tokens are stored on the shared pay result model before the callback runs, so later
        // steps can read them from the model.
        mPayResultModel.verifyPasswordToken = verifyPasswordToken;
        mPayResultModel.verifyToken = verifyToken;
        mPayResultModel.verifyTokenType = verifyTokenType;
        mPayResultModel.bioTokenType = bioTokenType;
        mPwResultCallback.onPwVerified(verifyPasswordToken, verifyToken, verifyTokenType, bioTokenType);
      } else {
        // A reply with the right key but without the needed tokens is reported as a cancel.
        mPwResultCallback.onPwCanceled();
      }
    }
  }
}
