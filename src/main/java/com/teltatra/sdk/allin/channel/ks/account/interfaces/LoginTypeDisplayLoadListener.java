/*
 * Receives the BaseAuthLogin to show as the main login type once it has loaded.
 */
package com.teltatra.sdk.allin.channel.ks.account.interfaces;

import com.teltatra.sdk.allin.channel.ks.account.auth.base.BaseAuthLogin;

public interface LoginTypeDisplayLoadListener {
    /**
     * 登录方式
     */
    void onLoadMainLoginTypeSuccess(BaseAuthLogin loginViewType);
}
