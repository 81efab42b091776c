package com.teltatra.sdk.allin.channel.ks.account.bind.interfaces;

import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;

/**
 * 账号管理页面每次绑定（isBind true）或解绑（false）的结果
 */
public interface OnAccountManagerListener {

    void onResult(LoginType type, boolean isBind, int code, String msg);
}
