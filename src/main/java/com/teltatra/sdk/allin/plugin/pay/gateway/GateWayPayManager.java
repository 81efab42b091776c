/*
 * Bridges the game's pay requests to an external gateway pay SDK and turns that SDK's outcomes
 * into success or failure callbacks on KwaiPayManager. One of startKsPayOrderPrepay, startPay or
 * showQrPayView stores the current KwaiPayParams, and the SDK callbacks then funnel into
 * onPayResult. That method maps the result code to onGateWayPaySuccess or onGateWayPayFailure. An
 * unknown outcome triggers a background order-status query that decides between success and
 * failure. Every path reads the single stored KwaiPayParams, so the most recent request's data is
 * what gets reported.
 */
package com.teltatra.sdk.allin.plugin.pay.gateway;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.sdk.pay.api.GameConfig;
import com.kwai.sdk.pay.api.WebviewInitConfig;
import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiNetException;
import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameViewManager;
import com.teltatra.sdk.allin.plugin.pay.Constant;
import com.teltatra.sdk.allin.plugin.pay.KwaiPayManager;
import com.teltatra.sdk.allin.plugin.pay.KwaiPayReport;
import com.teltatra.sdk.allin.plugin.pay.gateway.bean.QueryOrderBean;
import com.teltatra.sdk.allin.plugin.pay.gateway.config.PayInitCommonParams;
import com.teltatra.sdk.allin.plugin.pay.gateway.config.PayNetWorkGlobalConfigImpl;
import com.teltatra.sdk.allin.plugin.pay.gateway.config.PayRetrofitGlobalConfigImpl;
import com.teltatra.sdk.allin.plugin.pay.gateway.request.QueryOrderRequest;
import com.teltatra.sdk.allin.plugin.pay.model.KwaiPayParams;
import com.teltatra.sdk.allin.plugin.pay.model.PayResultModel;
import com.teltatra.sdk.allin.plugin.pay.view.QrPayView;
import com.velbeno.gateway.pay.api.PayCallback;
import com.velbeno.gateway.pay.api.PayInitConfig;
import com.velbeno.gateway.pay.api.PayManager;
import com.velbeno.gateway.pay.params.GatewayPayInputParams;
import com.velbeno.gateway.pay.params.PayResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GateWayPayManager {

    private static final String TAG = "GateWayPayManager";

    private GateWayPayManager() {
    }

    /**
     * Lazy singleton via the holder idiom: the JVM creates INSTANCE the first time
     * GateWayPayManagerHolder is touched, and class initialization makes that thread-safe without
     * locking.
     */
    public static GateWayPayManager getInstance() {
        return GateWayPayManagerHolder.INSTANCE;
    }

    private static class GateWayPayManagerHolder {
        private static final GateWayPayManager INSTANCE = new GateWayPayManager();
    }

    /**
     * Shared state for the latest payment; each entry point overwrites it, and the result,
     * extension and order query code read it later, so a new request replaces the data an earlier
     * pending callback will report.
     */
    private KwaiPayParams mKwaiPayParams;

    /**
     * 初始化网关支付SDK
     */
    public void init(Context context) {
        // Any Throwable from configuration or SDK init is only logged at debug level, so a failed
        // init does not reach the caller and later pay calls run against whatever state the SDK
        // was left in.
        try {
            // The Application comes from the tracked main activity, not from the context argument,
            // so an activity must already be registered with ActivityLifeCycleManager or this
            // throws and lands in the catch.
            Application application = ActivityLifeCycleManager.ins().getMainActivity().getApplication();
            // SDK logging is on only when the "All_" tag is loggable at DEBUG level on the device.
            boolean enableLogger = Log.isLoggable("All_", Log.DEBUG);
            PayInitConfig payInitConfig = PayInitConfig.newBuilder(new PayNetWorkGlobalConfigImpl(context))
                    .setApplication(application)
                    .setEnableLogger(enableLogger)
                    .setDebugHostUrl("kspay-staging.test.gifshow.com")
                    .setRetrofitConfig(new PayRetrofitGlobalConfigImpl())
                    .setCommonParams(new PayInitCommonParams(context))
                    .setWebInitConfig(new WebviewInitConfig() {
                        @Override
                        public boolean cookieSecure() {
                            return false;
                        }
                    })
                    .setGameConfig(new GameConfig() {
                        @Override
                        public boolean isFullScreen() {
                            return true;
                        }

                        @Override
                        public boolean needFixedFontSize() {
                            return true;
                        }
                    })
                    .build();
            // setDebug is applied after initPay, using the debug flag from KwaiPayManager's pay
            // config, which must already be present.
            PayManager.getInstance().initPay(payInitConfig);
            PayManager.getInstance().setDebug(KwaiPayManager.getInstance().getKwaiPayConfig().getDebug());
        } catch (Throwable e) {
            Flog.d(TAG, "ks pay init error:" + e);
        }
    }

    /**
     * 通过商户号和商户订单号预下单并调起支付
     */
    public void startKsPayOrderPrepay(Activity activity, KwaiPayParams kwaiPayParams) {
        // Stored before the SDK call so that onPayResult, which may run later, can read this
        // order's product and order fields.
        mKwaiPayParams = kwaiPayParams;
        String merchantId = kwaiPayParams.getMerchantId();
        String outTradeNo = kwaiPayParams.getOutTradeNo();
        // All four outcome callbacks forward to onPayResult, which tells them apart by
        // payResult.mCode rather than by which callback fired.
        PayManager.getInstance().startKspayOrderPrepay(activity, merchantId, outTradeNo, new PayCallback() {
            @Override
            public void onPaySuccess(PayResult payResult) {
                onPayResult(payResult);
            }

            @Override
            public void onPayFailure(PayResult payResult) {
                onPayResult(payResult);
            }

            @Override
            public void onPayCancel(PayResult payResult) {
                onPayResult(payResult);
            }

            @Override
            public void onPayUnknown(PayResult payResult) {
                onPayResult(payResult);
            }
        });
    }

    /**
     * 使用已签名的订单直接调起支付
     */
    public void startPay(Activity activity, KwaiPayParams kwaiPayParams) {
        // Stored first so the callbacks and any later order query use this order's fields.
        mKwaiPayParams = kwaiPayParams;
        // 构造支付参数
        GatewayPayInputParams params = new GatewayPayInputParams();
        // Only the signed order is supplied; callback and provider are left null and the outcome
        // arrives through the PayCallback passed to startPay.
        params.mCallback = null;
        params.mProvider = null;
        GatewayPayInputParams.GatewayPayOrder gatewayPayOrder = new GatewayPayInputParams.GatewayPayOrder();
        gatewayPayOrder.mBizContent = kwaiPayParams.getBizContent();
        gatewayPayOrder.mFormat = kwaiPayParams.getFormat();
        gatewayPayOrder.mVersion = kwaiPayParams.getVersion();
        gatewayPayOrder.mMerchantId = kwaiPayParams.getMerchantId();
        gatewayPayOrder.mTimestamp = kwaiPayParams.getTimestamp();
        gatewayPayOrder.mSign = kwaiPayParams.getSign();
        params.mOrder = gatewayPayOrder;
        PayManager.getInstance().startPay(activity, params, new PayCallback() {
            @Override
            public void onPaySuccess(PayResult payResult) {
                onPayResult(payResult);
            }

            @Override
            public void onPayFailure(PayResult payResult) {
                onPayResult(payResult);
            }

            @Override
            public void onPayCancel(PayResult payResult) {
                onPayResult(payResult);
            }

            @Override
            public void onPayUnknown(PayResult payResult) {
                onPayResult(payResult);
            }
        });
    }

    /**
     * Shows a QR-code payment view inside the activity's frame instead of calling the gateway SDK,
     * passing merchant id, order id, product name as subject and price as money through a Bundle.
     */
    public void showQrPayView(Activity activity, KwaiPayParams kwaiPayParams) {
        mKwaiPayParams = kwaiPayParams;
        String subject = kwaiPayParams.getProductName();
        String orderId = kwaiPayParams.getOrderId();
        String merchantId = kwaiPayParams.getMerchantId();
        String money = kwaiPayParams.getPrice();
        Bundle bundle = new Bundle();
        bundle.putString("merchant_id", merchantId);
        bundle.putString("order_id", orderId);
        bundle.putString("subject", subject);
        bundle.putString("money", money);
        QrPayView qrView = new QrPayView(bundle);
        KwaiFrameViewManager.getInstance().add(activity, qrView);
    }

    /**
     * Returns an empty JSONObject when no payment has been started yet, otherwise the stored
     * params' order data.
     */
    public JSONObject getPayDataJSON() {
        if (mKwaiPayParams == null) {
            return new JSONObject();
        }
        return mKwaiPayParams.getOderDataJson();
    }

    /**
     * 支付回调
     */
    private void onPayResult(PayResult payResult) {
        // A null result is treated as a parse-style failure: "RESULT_ERROR" maps to
        // Constant.PAY_FAIL_JSON in toAllInPayErrorCode.
        if (payResult == null) {
            onGateWayPayFailure("RESULT_ERROR", "pay result is null", "", "");
            return;
        }
        Flog.d(TAG, "onPayResult" + payResult.mCode);
        // Code "0" goes down the UNKNOWN path, which queries the order, "1" is success, "3" is a
        // cancel, and any other code is passed through as the error name, e.g. "SIGN_INVALID_SIGN"
        // becomes Constant.PAY_FAIL_SIGN with message "[SIGN_INVALID_SIGN]".
        switch (payResult.mCode) {
            case "0":
                onGateWayPayFailure("UNKNOWN", "", payResult.mProvider, payResult.mMerchantId);
                break;
            case "1":
                onGateWayPaySuccess(payResult.mProvider, payResult.mMerchantId);
                break;
            case "3":
                onGateWayPayFailure("CANCEL", "", payResult.mProvider, payResult.mMerchantId);
                break;
            default:
                onGateWayPayFailure(payResult.mCode, "", payResult.mProvider, payResult.mMerchantId);
                break;
        }
    }

    /**
     * 支付成功
     */
    public void onGateWayPaySuccess(String provider, String merchantId) {

        // Reached both directly from onPayResult and from the order query when the server status
        // counts as paid.
        Flog.d(TAG, " onCallPayClientSuccess " + provider + merchantId);
        String extension = generateExtension(provider, merchantId);
        PayResultModel payResultModel = new PayResultModel();
        // Product fields stay unset when no params were stored, but the extension is still built
        // from provider and merchant id.
        if (mKwaiPayParams != null) {
            payResultModel.setProductID(mKwaiPayParams.getProductId());
            payResultModel.setProductName(mKwaiPayParams.getProductName());
        }
        payResultModel.setExtension(extension);
        Map<String, Object> resultMap = new HashMap<>();
        // Result "1" is the success report; the extension is the PayResultModel serialized as
        // JSON.
        resultMap.put("result", "1");
        resultMap.put("extension", payResultModel.toJSON());
        KwaiPayReport.reportPayResult("allin_sdk_pay", resultMap);
        KwaiPayManager.getInstance().onPaySuccess(payResultModel);
    }

    /**
     * Builds the JSON string stored as the result extension. provider is written both as
     * "provider" and as "paymentType". With org.json, a null value removes that key, so missing
     * params fields drop out. An exception leaves a partly filled object, which is still returned.
     */
    private String generateExtension(String provider, String merchantId) {
        JSONObject data = new JSONObject();
        try {
            data.put("provider", provider);
            data.put("merchant_id", merchantId);
            data.put("paymentType", provider);
            if (mKwaiPayParams != null) {
                data.put("orderId", mKwaiPayParams.getOrderId());
                data.put("price", mKwaiPayParams.getPrice());
                data.put("coinName", mKwaiPayParams.getCoinName());
                data.put("productDesc", mKwaiPayParams.getProductDes());
                data.put("productId", mKwaiPayParams.getProductId());
                data.put("productName", mKwaiPayParams.getProductName());
                data.put("productNum", mKwaiPayParams.getProductNum());
                data.put("serverId", mKwaiPayParams.getServerId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data.toString();
    }

    /**
     * 支付失败；结果未知时查询订单状态
     */
    public void onGateWayPayFailure(String code, String desc, String provider, String merchantId) {
        Flog.d(TAG, " onPayFailure " + code + desc + merchantId);
        // Only "UNKNOWN" triggers the order-status check; every other code fails at once with a
        // mapped code and a "desc[code]" message.
        if ("UNKNOWN".equals(code)) {
            int allInPayErrorCode = toAllInPayErrorCode(code);
            // The order id is reported with result "2" before the query runs, even when it is
            // empty.
            reportOrderId();
            String orderId = mKwaiPayParams != null ? mKwaiPayParams.getOrderId() : "";
            // Without an order id nothing can be queried, so the failure is reported with
            // PAY_FAIL_CHECK and the message "orderId is null".
            if (TextUtils.isEmpty(orderId)) {
                KwaiPayManager.getInstance().onPayFail(allInPayErrorCode, "orderId is null");
                return;
            }
            requestQueryOrder(allInPayErrorCode, provider, merchantId);
        } else {
            KwaiPayManager.getInstance().onPayFail(toAllInPayErrorCode(code), toAllInMsg(code, desc));
        }

    }

    /**
     * Sends a pay report with result "2" and an extension holding only "order_id", which is an
     * empty string when no params are stored.
     */
    private void reportOrderId() {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("result", "2");
        JSONObject extension = new JSONObject();
        try {
            String orderId = mKwaiPayParams == null ? "" : mKwaiPayParams.getOrderId();
            extension.put("order_id", orderId);
        } catch (Exception e) {
            Flog.e(TAG, e.getMessage());
        }
        resultMap.put("extension", extension.toString());
        KwaiPayReport.reportPayResult("allin_sdk_pay", resultMap);
    }

    /**
     * code is the already-mapped PAY_FAIL_CHECK and is passed to onPayFail on every non-success
     * path of the query.
     */
    private void requestQueryOrder(int code, String provider, String merchantId) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                String allInPayHost = KwaiPayManager.getInstance().getKwaiPayConfig().getAllinPayHost();
                String appId = KwaiPayManager.getInstance().getKwaiPayConfig().getAppId();
                // The order id is read when the background task runs, not when it is queued, so it
                // reflects whatever params are stored at that moment.
                String orderId = mKwaiPayParams != null ? mKwaiPayParams.getOrderId() : "";
                KwaiHttp.ins().create(QueryOrderRequest.class)
                        .requestQueryOrder(allInPayHost, orderId, appId)
                        .subscribe(new KwaiHttp.KwaiHttpSubscriber<QueryOrderBean>() {
                            @Override
                            public void onResponse(QueryOrderBean result) {
                                // status defaults to 0, which is not a paid status. It stays 0
                                // when the response is unsuccessful, when data is null, when data
                                // is not valid JSON, or when "status" is missing, since optInt
                                // returns 0 then.
                                int status = 0;
                                if (result.isSuccess() && result.getData() != null) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(result.getData());
                                        status = jsonObject.optInt("status");
                                    } catch (JSONException ignore) {
                                    }
                                }
                                // 状态 2、3、4 视为支付成功
                                if (status == 2 || status == 3 || status == 4) {
                                    //支付成功,回调订单信息
                                    onGateWayPaySuccess(provider, merchantId);
                                } else {
                                    // Every status outside 2, 3 and 4, including the default 0, is
                                    // reported with the message "user cancel".
                                    KwaiPayManager.getInstance().onPayFail(code, "user cancel");
                                }
                            }

                            @Override
                            public void onFailure(KwaiNetException exception) {
                                // A network failure of the query is reported the same way as an
                                // unpaid status.
                                KwaiPayManager.getInstance().onPayFail(code, "user cancel");
                            }
                        });
            }
        });
    }

    /**
     * Maps gateway error names to Constant codes. Several names share one code, e.g.
     * "INVALID_PARAM" and "SIGN_INVALID_VERSION" both give PAY_PARAM_ERROR. Any name not listed,
     * including raw numeric result codes, falls to Constant.PAY_FAIL.
     */
    private int toAllInPayErrorCode(String code) {
        switch (code) {
            case "CANCEL":
                return Constant.PAY_FAIL_CANCEL;
            case "RESULT_ERROR":
                return Constant.PAY_FAIL_JSON;
            case "NOT LOGIN":
                return Constant.PAY_FAIL_UN_LOGIN;
            case "MERCHANT_PERMISSIONS_DENIED":
                return Constant.PAY_MERCHANT_PERMISSIONS_DENIED;
            case "INVALID_MERCHANT_ID":
            case "MERCHANT_STATUS_ILLEGAL":
                return Constant.PAY_INVALID_MERCHANT;
            case "SYSTEM_ERROR_RETRY_LATER":
                return Constant.PAY_FAIL_SERVER;
            case "INVALID_PARAM":
            case "RETURN_URL_INVALID":
            case "SIGN_INVALID_BIZ_CONTENT":
            case "SIGN_INVALID_VERSION":
                return Constant.PAY_PARAM_ERROR;
            case "SIGN_INVALID_TIMESTAMP":
                return Constant.PAY_FAIL_TIMEOUT;
            case "SIGN_INVALID_SIGN":
                return Constant.PAY_FAIL_SIGN;
            case "UNKNOWN":
                return Constant.PAY_FAIL_CHECK;
            case "ERROR_FINISH":
                return Constant.PAY_ERROR_FINISH;
            default:
                return Constant.PAY_FAIL;
        }
    }

    /**
     * Appends the code in brackets to the message, e.g. ("CANCEL", "") gives "[CANCEL]"; a null
     * msg would appear as the text "null".
     */
    public static String toAllInMsg(Object code, String msg) {
        return msg + "[" + code + "]";
    }

}
