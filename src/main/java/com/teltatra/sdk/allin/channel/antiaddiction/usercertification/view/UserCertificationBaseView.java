/*
 * Base for real-name certification views that also acts as the presenter's view. The constructor
 * builds the presenter, reads a CertificationBean from the Bundle into fields, decides whether to
 * offer Alipay verification, and sends one show event. onCertificationResult turns a verification
 * code into a toast and, on success, tells the CertificationListener and closes the view.
 * cancelUserCertification reports the cancel and sends a cancel result to the listener.
 */
package com.teltatra.sdk.allin.channel.antiaddiction.usercertification.view;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiNetException;
import com.teltatra.sdk.allin.base.allinbase.utils.ToastManager;
import com.teltatra.sdk.allin.base.allinbase.utils.res.LanguageUtil;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameView;
import com.teltatra.sdk.allin.channel.antiaddiction.AntiAddictionApiProxy;
import com.teltatra.sdk.allin.channel.antiaddiction.AntiAddictionReport;
import com.teltatra.sdk.allin.channel.antiaddiction.usercertification.CertificationListener;
import com.teltatra.sdk.allin.channel.antiaddiction.usercertification.CertificationResult;
import com.teltatra.sdk.allin.channel.antiaddiction.usercertification.bean.CertificationBean;
import com.teltatra.sdk.allin.channel.antiaddiction.usercertification.contracts.IdentityVerifyContract;
import com.teltatra.sdk.allin.channel.antiaddiction.usercertification.presenters.IdentityVerifyPresenter;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 未实名认证用户Dialog(弹出一个对话框，让用户输入身份证与姓名)
 */
public abstract class UserCertificationBaseView extends KwaiFrameView implements IdentityVerifyContract.View {

    protected static final String TAG = "UserCertificationView";
    public static final String EXTRA_SERVER_DATA = "extra_server_data";

    protected String mGameId; //游戏id
    protected int mType;
    protected String mGameToken;
    protected int mGameTimeLeft;
    protected String mMessage;
    protected String mTitleStr;//标题
    protected String mSubTitleStr; //副标题
    protected boolean mIsFromAntiAddiction; //流程入口为防沉迷业务时，值为true
    /**
     * Becomes true only when the server option switch is on and Alipay is installed.
     */
    protected boolean mShowAlipayVerify = false; //是否显示支付宝认证方式
    protected boolean reward = false;

    protected IdentityVerifyPresenter mIdentityVerifyPresenter;
    private CertificationListener certificationListener;

    public void setCertificationListener(CertificationListener certificationListener) {
        this.certificationListener = certificationListener;
    }

    public UserCertificationBaseView(Bundle params) {
        super(params);
        // The presenter is created before processParams, and it receives this view while the view
        // is still being constructed.
        mIdentityVerifyPresenter = new IdentityVerifyPresenter(this);
        processParams();
    }

    /**
     * processIntent must run first, because it sets mType and mIsFromAntiAddiction, which the show
     * event below depends on. The show event is sent once: from processIntent for the
     * anti-addiction entry, which adds time, or here for any other entry, which adds style. With
     * no bean, mIsFromAntiAddiction stays false, so the event is sent here with type "0".
     */
    private void processParams() {
        Bundle params = getParams();
        processIntent(params);
        loadedAlipayVerify();
        HashMap<String, Object> stringMap = new HashMap<>();
        stringMap.put("type", "" + mType);
        stringMap.put("gift", String.valueOf(reward));
        // For example, Alipay offered gives style 2, and ID card only gives style 1.
        stringMap.put("style", mShowAlipayVerify ? 2 : 1);
        //只有不是从防沉迷那边过来才上报这个事件
        if (!mIsFromAntiAddiction) {
            AntiAddictionReport.loginReport("allin_sdk_realname_show", stringMap);
        }
    }

    protected void loadedAlipayVerify() {
        JSONObject optionJSON = AntiAddictionApiProxy.getAllinOptionJSON();
        // optBoolean yields false when the key is absent, so Alipay is off unless the option
        // enables it.
        boolean alipaySwitch = optionJSON.optBoolean("alipay_cer_info_switch");
        Flog.d(TAG, "option alipay cer switch is " + alipaySwitch);
        if (!alipaySwitch) return;
        //本地是否安装了支付宝
        PackageManager pm = AntiAddictionApiProxy.getContext().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed.
            // That is caught here, so packageInfo stays null and the method returns with Alipay
            // hidden.
            packageInfo = pm.getPackageInfo("com.eg.android.AlipayGphone", PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            Flog.d(TAG, "getPackageInfo exception:" + e);
        }
        if (packageInfo == null) {
            Flog.d(TAG, "not installed alipay");
            return;
        }
        mShowAlipayVerify = true;
    }

    public void processIntent(Bundle params) {
        //bundle携带参数
        CertificationBean certificationBean = (CertificationBean) params.getSerializable(EXTRA_SERVER_DATA);
        if (certificationBean == null) {
            Flog.d(TAG, "processIntent certificationBean is null");
            // Returning here also skips the fallbacks below, so the titles and message stay null
            // and the ints stay 0.
            return;
        }
        mGameId = certificationBean.getGameId();
        mGameToken = certificationBean.getGameToken();
        mGameTimeLeft = certificationBean.getTimeLeft();
        mType = certificationBean.getType();
        JSONObject ui = certificationBean.getCertification();
        // optString gives "" for missing keys, which the fallbacks below replace with localized
        // defaults.
        mMessage = ui.optString("subMessage");
        mTitleStr = ui.optString("title");
        mSubTitleStr = ui.optString("subTitle");
        //从防沉迷进入
        mIsFromAntiAddiction = certificationBean.isFromAntiAddiction();
        if (mIsFromAntiAddiction) {
            HashMap<String, Object> stringMap = new HashMap<>();
            // The remaining time is sent only in this anti-addiction variant of the show event.
            stringMap.put("time", "" + mGameTimeLeft);
            stringMap.put("type", "" + mType);
            stringMap.put("gift", String.valueOf(reward));
            AntiAddictionReport.loginReport("allin_sdk_realname_show", stringMap);
        }
        // title兜底逻辑
        if (TextUtils.isEmpty(mTitleStr)) {
            mTitleStr = LanguageUtil.getString(AntiAddictionApiProxy.getContext(), "allin_teltatra_antiaddiction_tip_certification_title");
        }
        if (TextUtils.isEmpty(mSubTitleStr)) {
            mSubTitleStr = LanguageUtil.getString(AntiAddictionApiProxy.getContext(), "allin_teltatra_antiaddiction_tip_certification_sub_title");
        }
        if (TextUtils.isEmpty(mMessage)) {
            mMessage = LanguageUtil.getString(AntiAddictionApiProxy.getContext(), "allin_teltatra_antiaddiction_tip_certification_msg");
        }
    }

    protected static final int INPUT_VALID = 0;
    protected static final int ERROR_INPUT_ID = 1;
    protected static final int ERROR_INPUT_NAME = 4;
    protected static final int ERROR_INPUT_ID_OR_NAME = 3;

    /**
     * 实名认证结果
     *
     * @param resultCode 成功：1；失败 -10002 等
     * @param msg        描述
     */
    public void onCertificationResult(int resultCode, String msg) {
        // Only code 1 counts as success: the listener gets the result, a success toast is shown
        // and the view closes. On any other code the view stays open for another try and the
        // listener is not told.
        if (resultCode == 1) {
            if (certificationListener != null) {
                certificationListener.onResult(new CertificationResult(resultCode, msg));
            }
            ToastManager.showToast(getActivity(), LanguageUtil.getString(getActivity(), "allin_teltatra_antiaddiction_success_verify"));
            finish();
        } else {
            String msgTip = msg;
            // A network error replaces the server message with a localized failure text.
            if (resultCode == KwaiNetException.ERROR_NETWORK) {
                msgTip = LanguageUtil.getString(getActivity(), "allin_teltatra_antiaddiction_certification_fail");

            }
            // For example, message "fail" with code -10002 shows the toast "fail [-10002]".
            ToastManager.showToast(getActivity(), msgTip + " [" + resultCode + "]");
        }
    }

    /**
     * 取消实名认证
     */
    protected void cancelUserCertification() {
        HashMap<String, Object> stringMap = new HashMap<>();
        stringMap.put("type", "" + mType);
        AntiAddictionReport.loginReport("allin_sdk_realname_cancel", stringMap);
        if (certificationListener != null) {
            // Cancel is reported to the listener with code 10001. This method does not close the
            // view itself.
            CertificationResult result = new CertificationResult(10001, "实名认证取消");
            certificationListener.onResult(result);
        }
    }

}
