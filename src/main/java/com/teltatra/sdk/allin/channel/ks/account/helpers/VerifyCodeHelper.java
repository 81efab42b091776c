/*
 * Sends SMS verification codes through the passport service and remembers, per phone number, when
 * the last send succeeded. sendVerifyCode shows a loading view on the current activity, sends by
 * phone number or by passport uid, and reports every outcome. Only on success does it record the
 * time that hasValidCode checks against a 59-second window; remove forgets a number.
 */
package com.teltatra.sdk.allin.channel.ks.account.helpers;

import android.app.Activity;
import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiNetException;
import com.teltatra.sdk.allin.base.allinbase.utils.NoneUtil;
import com.teltatra.sdk.allin.base.allinbase.views.view.LoadingView;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.beans.BaseResultBean;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.request.PassportLoginRequest;
import com.teltatra.sdk.allin.channel.ks.account.interfaces.OnSendVerifyCodeListener;
import com.teltatra.sdk.allin.channel.ks.constants.ConstantHOST;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;
import com.teltatra.sdk.allin.channel.ks.utils.KSReport;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 获取验证码获取是否成功
 */
public class VerifyCodeHelper {

    /**
     * The key is the phoneNumber passed to sendVerifyCode, even when the code was sent by uid;
     * values are System.currentTimeMillis stamps.
     */
    private final ConcurrentHashMap<String, Long> mLastSendSuccessCodeMap = new ConcurrentHashMap<>(); // 存储上次发送验证码成功的时间,这里的key是用户的输入手机号

    private static class InstanceHolder {
        private final static VerifyCodeHelper INSTANCE = new VerifyCodeHelper();
    }

    public static VerifyCodeHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public Long getLastTime(String phone) {
        return mLastSendSuccessCodeMap.get(phone);
    }

    public void saveLastTime(String phone) {
        mLastSendSuccessCodeMap.put(phone, System.currentTimeMillis());
    }

    public boolean hasValidCode(String phone) {

        Long lastSendCodeTime = getLastTime(phone);
        if (lastSendCodeTime == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        long elapsedTimeMillis = now - lastSendCodeTime;
        // For a send at t, this is true up to t+59000 ms and false from t+59001; if the clock
        // moves backwards, the gap is negative and also counts as valid.
        return elapsedTimeMillis <= 59000L; // 59秒内获取到过验证码
    }

    /**
     * 获取短信验证码
     */
    public void sendVerifyCode(String phoneNumber, String passportUid, OnSendVerifyCodeListener callback) {

        Activity lastActivity = ActivityLifeCycleManager.ins().getLastActivity();
        LoadingView loadingView = null;
        // Without a valid activity, no loading view is shown, and both callbacks guard against the
        // resulting null.
        if (NoneUtil.isValidActivity(lastActivity)) {
            loadingView = LoadingView.show(lastActivity, false);
        }
        KwaiHttp.KwaiHttpDescriber<BaseResultBean> describer;
        // An empty uid sends to the phone number with the +86 prefix; otherwise the uid alone
        // identifies the user.
        if (TextUtils.isEmpty(passportUid)) {
            describer = KwaiHttp.ins().create(PassportLoginRequest.class).sendCode(ConstantHOST.HOST_PASSPORT, "+86", phoneNumber, KSApiProxy.getSMSType());
        } else {
            describer = KwaiHttp.ins().create(PassportLoginRequest.class).sendCodeByUid(ConstantHOST.HOST_PASSPORT, passportUid, KSApiProxy.getSMSType());
        }
        final LoadingView finalLoadingView = loadingView;
        describer.subscribe(new KwaiHttp.KwaiHttpSubscriber<BaseResultBean>() {
            @Override
            public void onResponse(BaseResultBean resultData) {
                // Reported before the callback check, so every response is recorded whether it
                // succeeded or not.
                reportSendCodeResult(resultData.getResult(), resultData.getErrorMsg());
                if (finalLoadingView != null) {
                    finalLoadingView.removeSelf();
                }
                if (callback == null) {
                    return;
                }
                if (resultData.isSuccess()) {
                    // Only a successful send starts the 59-second window; a failed one leaves any
                    // earlier stamp in place.
                    saveLastTime(phoneNumber);
                    callback.onSuccess();
                } else {
                    callback.onFailed(resultData.getResult(), resultData.getErrorMsg());
                }
            }

            @Override
            public void onFailure(KwaiNetException e) {
                reportSendCodeResult(e.getErrorCode(), e.getMessage());
                if (finalLoadingView != null) {
                    finalLoadingView.removeSelf();
                }
                if (callback != null) {
                    callback.onFailed(e.getErrorCode(), e.getMessage());
                }
            }
        });
    }

    public void remove(String phoneNumber) {
        // After this, hasValidCode returns false for the number until the next successful send.
        mLastSendSuccessCodeMap.remove(phoneNumber);
    }

    /**
     * 上报获取验证码结果
     */
    private void reportSendCodeResult(int result, String errMsg) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("result", result);
        // errorMsg is left out when it is empty or null.
        if (!TextUtils.isEmpty(errMsg)) {
            params.put("errorMsg", errMsg);
        }
        KSReport.loginReport("allin_sdk_mobile_number_send_code_result", params);
    }


}
