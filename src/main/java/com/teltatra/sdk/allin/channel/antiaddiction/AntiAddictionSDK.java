/*
 * Singleton that opens the real-name certification page as a frame view over the most recent
 * Activity. certification puts the server bean in a Bundle for UserCertificationView, gives the
 * view the listener and adds it through KwaiFrameViewManager. When no usable Activity exists, it
 * reports result 10003 instead and opens nothing.
 */
package com.teltatra.sdk.allin.channel.antiaddiction;

import android.app.Activity;
import android.os.Bundle;

import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.utils.NoneUtil;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameViewManager;
import com.teltatra.sdk.allin.channel.antiaddiction.usercertification.CertificationListener;
import com.teltatra.sdk.allin.channel.antiaddiction.usercertification.CertificationResult;
import com.teltatra.sdk.allin.channel.antiaddiction.usercertification.bean.CertificationBean;
import com.teltatra.sdk.allin.channel.antiaddiction.usercertification.view.UserCertificationBaseView;
import com.teltatra.sdk.allin.channel.antiaddiction.usercertification.view.UserCertificationView;

/**
 * 防沉迷入口：实名认证页面。
 */
public class AntiAddictionSDK {

    private AntiAddictionSDK() {
    }

    public static AntiAddictionSDK getIns() {
        return Holder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is created on the first getIns call, and class initialisation ensures
     * only one instance is ever made.
     */
    private static class Holder {
        private static final AntiAddictionSDK INSTANCE = new AntiAddictionSDK();
    }

    /**
     * 打开实名认证页面，结果交给 listener；没有可用页面时回调 10003。
     */
    public void certification(CertificationBean bean, CertificationListener listener) {
        Activity activity = ActivityLifeCycleManager.ins().getLastActivity();
        if (!NoneUtil.isValidActivity(activity)) {
            // With a null listener the failure is silent.
            if (listener != null) {
                listener.onResult(new CertificationResult(10003, "activity is invalid"));
            }
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable(UserCertificationBaseView.EXTRA_SERVER_DATA, bean);
        UserCertificationView view = new UserCertificationView(bundle);
        // The listener is passed through as given, null included.
        view.setCertificationListener(listener);
        KwaiFrameViewManager.getInstance().add(activity, view);
    }
}
