/*
 * Implements the username-password login as a ThirdPartyAuthorizer. authorize opens a fresh
 * UsernameLoginView with the caller's params and translates its listener events into AuthCallback
 * calls. Success wraps the token in a ThirdPartyAuthResult, cancel calls onCancel, and a switch to
 * phone login only sends invoke events.
 */
package com.teltatra.sdk.allin.channel.ks.username;

import android.app.Activity;
import android.os.Bundle;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameViewManager;
import com.teltatra.sdk.allin.channel.ks.account.beans.ThirdPartyAuthResult;
import com.teltatra.sdk.allin.channel.ks.account.interfaces.ThirdPartyAuthorizer;
import com.teltatra.sdk.allin.channel.ks.username.interfaces.OnUsernameLoginListener;
import com.teltatra.sdk.allin.channel.ks.username.views.UsernameLoginView;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户名密码登录的授权方式：由 UsernamePartyAuthLoginImpl 按类名加载，打开 UsernameLoginView，
 * 登录或注册得到的 passportToken 作为授权结果交回，随后以 game_cloud_passport 登录游戏中心。
 */
public class UsernameLoginImpl implements ThirdPartyAuthorizer {

    private static final String TAG = "UsernameLoginImpl";

    /**
     * Nothing to prepare; all the work happens in authorize.
     */
    @Override
    public void init(Activity activity) {
    }

    /**
     * params: no_ui_login, support_phone_login, privacy_check_status（原样交给页面）
     */
    @Override
    public void authorize(Activity activity, Bundle params, AuthCallback callback) {
        Flog.d(TAG, "authorize");
        UsernameLoginView loginView = new UsernameLoginView(params);
        loginView.setOnUsernameLoginListener(new OnUsernameLoginListener() {
            @Override
            public void onSuccess(String passportToken, boolean privacyChecked) {
                // The privacy checkbox state is sent first in every branch, so the login panel has
                // it before it reacts to success, cancel or the phone switch.
                callback.invoke("changPrivacyStatus", privacyChecked);
                Map<String, String> tokenInfo = new HashMap<>();
                tokenInfo.put("passportToken", passportToken);
                ThirdPartyAuthResult result = new ThirdPartyAuthResult();
                result.setTokenInfo(tokenInfo);
                callback.onSuccess(result);
            }

            @Override
            public void onCancel(boolean privacyChecked) {
                callback.invoke("changPrivacyStatus", privacyChecked);
                callback.onCancel();
            }

            @Override
            public void onChangePhoneLogin(boolean privacyChecked, String phone) {
                callback.invoke("changPrivacyStatus", privacyChecked);
                // This branch ends with invoke events only and never calls onSuccess or onCancel.
                // The changPhoneLogin event carries the phone number typed into the page.
                callback.invoke("changPhoneLogin", phone);
            }
        });
        KwaiFrameViewManager.getInstance().add(activity, loginView);
    }
}
