/*
 * A one-method callback that LogoffAccountManager uses to let a login proceed or stop it.
 */
package com.teltatra.sdk.allin.channel.ks.logoff;

/**
 * 登录后注销状态检查的结果：code 1 登录继续，其他值登录不成立。
 */
public interface LoginLogoffAccountCallback {

    void onNext(int code, String msg);
}
