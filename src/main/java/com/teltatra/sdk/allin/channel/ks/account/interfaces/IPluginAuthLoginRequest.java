package com.teltatra.sdk.allin.channel.ks.account.interfaces;

import android.app.Activity;
import android.os.Bundle;

import com.teltatra.sdk.allin.base.allinbase.interfaces.IBaseInterface;

/**
 * 插件登录请求相关
 */
public interface IPluginAuthLoginRequest extends IBaseInterface {
    /**
     * 插件基础初始化
     */
    boolean init(Activity activity);

    /**
     * 立即登录
     */
    void executeAuth(Activity activity, Bundle bundle, IPluginAuthLoginCallback listener);
}
