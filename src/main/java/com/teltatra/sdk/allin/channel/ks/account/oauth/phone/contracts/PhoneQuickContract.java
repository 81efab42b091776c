/*
 * Defines the roles of one-tap phone login: the Presenter takes a login type, the Model fetches a
 * service code for it and answers through PhoneLoginCallback, and the View shows loading and gets
 * the code or the error; PhoneQuickOAuthLoginImpl is one such View.
 */
package com.teltatra.sdk.allin.channel.ks.account.oauth.phone.contracts;

import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;

public class PhoneQuickContract {
  public interface View {
    void showLoading();

    void dismissLoading();

    void phoneAuthSuccess(String serviceCode);

    void phoneAuthFailed(int retCode, String retMsg);
  }

  public interface Presenter {
    void phoneQuickLoginByType(LoginType loginType);
  }

  public interface Model {
    /**
     * 根据登录类型获取ServiceCode
     */
    void phoneQuickLoginByType(LoginType loginType, PhoneLoginCallback callback);
  }

  /**
   * Has two success methods, the first marked deprecated; both carry the service code.
   */
  public interface PhoneLoginCallback {
    @Deprecated
    void success(String serviceCode);

    void success2(String serviceCode);

    void failed(int retCode, String retMsg);
  }
}
