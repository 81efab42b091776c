/*
 * Starts a payment and routes its outcome back to the caller. init stores the config and
 * initializes GateWayPayManager. pay checks the login status through the config callback, then the
 * params, the current activity and the network, and hands the order to one of three gateway paths
 * based on the params' type. Outcomes arrive through onPaySuccess or onPayFail, which report first
 * and then post the listener callback to the UI thread. The single shared instance keeps the
 * listener and params of the latest pay call, so a new call redirects outcomes to the new
 * listener.
 */
package com.teltatra.sdk.allin.plugin.pay;

import android.app.Activity;
import android.content.Context;

import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.NetworkUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.NoneUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;
import com.teltatra.sdk.allin.plugin.pay.gateway.GateWayPayManager;
import com.teltatra.sdk.allin.plugin.pay.model.KwaiPayParams;
import com.teltatra.sdk.allin.plugin.pay.model.PayResultModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 快手支付类
 */

public class KwaiPayManager {
    private static final String TAG = "KwaiCashierDeskManager";
    /**
     * 支付结果监听
     */
    private KwaiPayListener mKwaiPayListener;
    /**
     * 快手支付参数配置
     */
    private KwaiPayConfig mKwaiPayConfig;
    /**
     * 支付参数信息
     */
    private KwaiPayParams mKwaiPayParams;

    private KwaiPayManager() {
    }

    /**
     * The holder class is initialized on first access, and JVM class initialization makes this
     * creation thread-safe without locking.
     */
    public static KwaiPayManager getInstance() {
        return KwaiPayManagerHolder.INSTANCE;
    }

    /**
     * 初始化支付
     *
     * @param context 上下文对象
     */
    public void init(Context context, KwaiPayConfig payConfig) {
        // If pay runs before init, the config is null, the login check cannot pass, and pay fails
        // with PAY_FAIL_UN_LOGIN.
        this.mKwaiPayConfig = payConfig;
        /**
         * 初始化网关支付
         */
        GateWayPayManager.getInstance().init(context);
    }

    /**
     * Creates an empty config on demand so that KwaiPayReport never sees null. This also fills the
     * field, so a pay call made after such a report still finds no listener and fails as not
     * logged in.
     */
    public KwaiPayConfig getKwaiPayConfig() {
        if (mKwaiPayConfig == null) {
            mKwaiPayConfig = new KwaiPayConfig();
        }
        return mKwaiPayConfig;
    }

    /**
     * 开始支付--发起支付的对外API
     *
     * @param kwaiPayParams 支付参数相关信息
     * @param payListener   支付结果回调监听Listener
     */
    public void pay(final KwaiPayParams kwaiPayParams, final KwaiPayListener payListener) {
        Flog.d(TAG, "AllinSDK收银台");
        // Stored before any check, so early failures still reach this listener.
        this.mKwaiPayListener = payListener;
        // Only a Boolean true from the callback passes. A missing listener, null or a non-Boolean
        // value all count as logged out.
        boolean isLogin = false;
        if (mKwaiPayConfig != null && mKwaiPayConfig.getDynamicParameterListener() != null) {
            Object loginStatus = mKwaiPayConfig.getDynamicParameterListener().getParams(KwaiPayConfig.IDynamicParameterListener.FUN_PAY_LOGIN_STATUS);
            if (loginStatus instanceof Boolean) {
                isLogin = (Boolean) loginStatus;
            }
        }
        // The login check comes first, so null params from a logged-out user report
        // PAY_FAIL_UN_LOGIN, not PAY_PARAM_ERROR.
        if (!isLogin) {
            onPayFail(Constant.PAY_FAIL_UN_LOGIN, "user not login");
            return;
        }
        if (kwaiPayParams == null) {
            onPayFail(Constant.PAY_PARAM_ERROR, "pay params is null");
            return;
        }
        // Stored only after both checks, so those two failure reports use the productId of an
        // earlier payment, or an empty one.
        this.mKwaiPayParams = kwaiPayParams;
        // Without a valid activity the payment fails with ERROR_ACTIVITY. The network check also
        // uses this activity as its context.
        Activity currActivity = ActivityLifeCycleManager.ins().getLastActivity();
        if (NoneUtil.isValidActivity(currActivity)) {
            if (!NetworkUtil.hasNetwork(currActivity)) {
                onPayFail(Constant.PAY_FAIL_NET_ERROR, "network error");
                return;
            }
            Flog.d(TAG, "快手SDK支付");
            // Checked in this order, so params flagged as both unified and QR take the unified
            // prepay path. Params flagged as neither go to startPay.
            if (kwaiPayParams.isUnifiedPayType()) {
                GateWayPayManager.getInstance().startKsPayOrderPrepay(currActivity, kwaiPayParams);
            } else if (kwaiPayParams.isQrPayType()) {
                GateWayPayManager.getInstance().showQrPayView(currActivity, kwaiPayParams);
            } else {
                GateWayPayManager.getInstance().startPay(currActivity, kwaiPayParams);
            }
        } else {
            onPayFail(Constant.ERROR_ACTIVITY, "activity error");
        }
    }

    /**
     * 支付成功
     *
     * @param data 支付返回的数据
     */
    public void onPaySuccess(final PayResultModel data) {
        // data must not be null, since toJSON is called on it here for the log.
        Flog.d(TAG, " onPaySuccess " + data.toJSON());
        // The report runs on the calling thread before the listener call is posted.
        reportPayResult(Constant.PAY_SUCCESS, "pay success");
        // The listener is read when the runnable runs, so a pay call made in between makes the new
        // listener receive this result.
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                if (mKwaiPayListener != null) {
                    mKwaiPayListener.success(data);
                }
            }
        });
    }

    /**
     * 支付失败
     *
     * @param code 支付异常code
     * @param msg  支付失败异常信息
     */
    public void onPayFail(final int code, final String msg) {
        // Builds the map for the first report. Three codes get fixed values: PAY_FAIL_CANCEL
        // (10001) becomes result "100" with "cancel by user". Any other code, such as
        // PAY_PARAM_ERROR, keeps its own number, here "10015", and the caller's msg.
        Map<String, Object> map = new HashMap<>();
        if (code == Constant.PAY_FAIL_CANCEL) {
            map.put("result", "100");
            map.put("error_msg", "cancel by user");
        } else if (code == Constant.PAY_FAIL_NET_ERROR) {
            map.put("result", "101");
            map.put("error_msg", "network error");
        } else if (code == Constant.PAY_ERROR_FINISH) {
            map.put("result", "102");
            map.put("error_msg", "pay error exit");
        } else {
            map.put("result", String.valueOf(code));
            map.put("error_msg", msg);
        }
        // Each failure is reported twice: once here with the mapped values, then under the
        // channel-result type with the raw code and msg.
        KwaiPayReport.reportPayResult("allin_sdk_pay", map);
        reportPayResult(code, msg);
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                if (mKwaiPayListener != null) {
                    mKwaiPayListener.fail(code, msg);
                }
            }
        });
    }

    /**
     * 上报支付结果
     *
     * @param code     支付返回码
     * @param errorMsg 支付异常信息
     */
    private void reportPayResult(int code, String errorMsg) {
        // productId is empty until a pay call has stored params.
        Map<String, Object> map = new HashMap<>();
        map.put("result", String.valueOf(code));
        map.put("errorMsg", errorMsg);
        String productId = "";
        if (mKwaiPayParams != null) {
            productId = mKwaiPayParams.getProductId();
        }
        map.put("productId", productId);
        KwaiPayReport.reportPayResult("allin_sdk_pay_channel_result", map);
    }

    private static class KwaiPayManagerHolder {
        private static final KwaiPayManager INSTANCE = new KwaiPayManager();
    }
}
