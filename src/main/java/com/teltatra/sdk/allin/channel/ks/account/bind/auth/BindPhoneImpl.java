package com.teltatra.sdk.allin.channel.ks.account.bind.auth;

import android.app.Activity;
import android.os.Bundle;

import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameViewManager;
import com.teltatra.sdk.allin.channel.ks.account.bind.views.PhoneBindView;
import com.teltatra.sdk.allin.channel.ks.account.interfaces.ThirdPartyAuthorizer;

/**
 * 绑定手机号的授权：打开输入手机号页面，验证码通过后经 callback 交回 {passportToken, phoneNumber}。
 */
public class BindPhoneImpl implements ThirdPartyAuthorizer {

    /**
     * 预填的手机号（上次绑定失败时的号码），可为 null
     */
    private final String mPrefillPhone;

    public BindPhoneImpl(String prefillPhone) {
        mPrefillPhone = prefillPhone;
    }

    @Override
    public void init(Activity activity) {
    }

    @Override
    public void authorize(Activity activity, Bundle params, AuthCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", mPrefillPhone);
        KwaiFrameViewManager.getInstance().add(activity, new PhoneBindView(bundle, callback));
    }
}
