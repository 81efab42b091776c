/*
 * Callback from the username login page to its opener, with one method per outcome.
 */
package com.teltatra.sdk.allin.channel.ks.username.interfaces;

/**
 * 用户名登录页的结果。privacyChecked 为页面关闭时隐私协议的勾选状态，交回登录面板保持一致。
 */
public interface OnUsernameLoginListener {

    /**
     * 登录或注册成功
     */
    void onSuccess(String passportToken, boolean privacyChecked);

    void onCancel(boolean privacyChecked);

    /**
     * 注册时输入的是手机号，玩家选择改用手机号登录
     */
    void onChangePhoneLogin(boolean privacyChecked, String phone);
}
