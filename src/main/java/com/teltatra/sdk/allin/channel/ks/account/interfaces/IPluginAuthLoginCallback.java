/*
 * Declares the three outcomes of a plugin login: success with a result Bundle, failure with a code
 * and message, or cancellation.
 */
package com.teltatra.sdk.allin.channel.ks.account.interfaces;

import android.os.Bundle;

import com.teltatra.sdk.allin.base.allinbase.interfaces.IBaseInterface;

/*
 * 插件登录回调
 */
public interface IPluginAuthLoginCallback extends IBaseInterface {
    void onSuccess(Bundle data);

    void onFailed(int code, String msg);

    void onCancel();
}
