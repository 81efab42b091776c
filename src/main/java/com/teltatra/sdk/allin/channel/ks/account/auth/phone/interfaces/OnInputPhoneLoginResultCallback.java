/*
 * Reports how a code or password page ended: success with a token, failure with a code and
 * message, going back, or closing.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.phone.interfaces;

/**
 * 验证码或密码页面的结果
 */
public interface OnInputPhoneLoginResultCallback {

    /**
     * @param passportToken 账号中心凭证（绑定手机号成功时为 "phoneBindPassportSuccess"）
     */
    void onSuccess(String passportToken);

    void onFailure(int code, String msg);

    /**
     * 用户返回（回到输入手机号）
     */
    void onCancel();

    /**
     * 用户关闭页面
     */
    void onClose();
}
