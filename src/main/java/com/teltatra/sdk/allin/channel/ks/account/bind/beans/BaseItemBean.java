package com.teltatra.sdk.allin.channel.ks.account.bind.beans;

import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;

/**
 * 账号管理列表的一行：一种可绑定的登录方式及其绑定状态。
 * needBottomButton marks the passport row, whose button opens the passport account page.
 */
public class BaseItemBean {

    private final LoginType bindType;
    private final boolean bind;
    private final String accountName;
    private final boolean needBottomButton;

    public BaseItemBean(LoginType bindType, boolean bind, String accountName, boolean needBottomButton) {
        this.bindType = bindType;
        this.bind = bind;
        this.accountName = accountName == null ? "" : accountName;
        this.needBottomButton = needBottomButton;
    }

    public LoginType getBindType() {
        return bindType;
    }

    public boolean isBind() {
        return bind;
    }

    /**
     * 已绑定账号的名称（昵称或掩码手机号），未绑定为空串
     */
    public String getAccountName() {
        return accountName;
    }

    public boolean isNeedBottomButton() {
        return needBottomButton;
    }
}
