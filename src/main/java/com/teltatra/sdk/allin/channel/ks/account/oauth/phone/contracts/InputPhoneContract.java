/*
 * Defines the roles of the SMS-code sending step: a Presenter asked to send a code for a login
 * type and phone number, a Model that does the send and answers through SendCodeCallback, and a
 * View that shows loading and learns the outcome, success carrying the phone number.
 */
package com.teltatra.sdk.allin.channel.ks.account.oauth.phone.contracts;

import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;

public class InputPhoneContract {
  public interface View {
    void showLoading();

    void dismissLoading();

    void sendSmsCodeFailed(int retCode, String retMsg);

    void sendSmsCodeSuccess(String phoneNum);
  }

  public interface Presenter {
    /**
     * 根据登录类型获取验证码
     */
    void sendSmsCodeByType(LoginType loginType, String phoneNum);
  }

  public interface Model {
    void sendSmsCodeByType(LoginType loginType, String phoneNum, SendCodeCallback callback);
  }

  public interface SendCodeCallback {
    void success();

    void failed(int retCode, String retMsg);
  }
}
