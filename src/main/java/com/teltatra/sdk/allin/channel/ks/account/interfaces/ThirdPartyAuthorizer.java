package com.teltatra.sdk.allin.channel.ks.account.interfaces;

import android.app.Activity;
import android.os.Bundle;

import com.teltatra.sdk.allin.channel.ks.account.beans.ThirdPartyAuthResult;

/**
 * 第三方授权插件。实现类需有公开无参构造方法：BaseThirdPartyAuthLogin 按类名加载，先 init，再 authorize。
 */
public interface ThirdPartyAuthorizer {

    /**
     * 初始化，加载后调用一次
     */
    void init(Activity activity);

    /**
     * 发起授权。params 为各登录方式的额外参数，callback 为 null 时不回调（例如 TapTap 退出登录）。
     */
    void authorize(Activity activity, Bundle params, AuthCallback callback);

    /**
     * 授权结果
     */
    interface AuthCallback {

        void onSuccess(ThirdPartyAuthResult result);

        void onFailed(int code, String msg);

        void onCancel();

        /**
         * 插件请求 SDK 做的事："changPhoneLogin"(String phone) 切到手机号登录，
         * "changPrivacyStatus"(Boolean) 改隐私协议勾选状态
         */
        Object invoke(String action, Object... args);
    }
}
