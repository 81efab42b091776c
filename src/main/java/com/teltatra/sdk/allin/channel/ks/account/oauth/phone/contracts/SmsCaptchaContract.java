/*
 * Defines the roles of the SMS code screen, which resends a code and checks an entered code.
 * Presenter calls carry only the phone number, with no login type; the Model answers through
 * SendCodeCallback for resends and VerificationCallback for checks, and the View shows loading and
 * receives each outcome.
 */
package com.teltatra.sdk.allin.channel.ks.account.oauth.phone.contracts;

public class SmsCaptchaContract {
  public interface View {
    void showLoadingView();

    void dismissLoadingView();

    void sendSmsCodeFailed(int retCode, String retMsg);

    void sendSmsCodeSuccess(String phoneNum);

    void verificationCodeSuccess(String token);
    void verificationCodeFailed(int retCode, String retMsg);
  }

  public interface Presenter {
    /**
     * 根据登录类型重新获取验证码
     */
    void resendSmsCodeByType(String phoneNum);

    void verificationCode(String phoneNum, String smsCode, boolean isNeedLogin);
  }

  public interface Model {
    void resendSmsCodeByType(String phoneNum, SendCodeCallback callback);

    void verificationCode(String phoneNum, String smsCode, boolean isNeedLogin, VerificationCallback callback);
  }

  public interface SendCodeCallback {
    void success();

    void failed(int retCode, String retMsg);
  }

  /**
   * Success here carries a service code, while the View's verificationCodeSuccess takes a token;
   * turning one into the other is left to the presenter.
   */
  public interface VerificationCallback {
    void success(String serviceCode);

    void failed(int retCode, String retMsg);
  }
}
