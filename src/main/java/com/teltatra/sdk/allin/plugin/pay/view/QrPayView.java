/*
 * Shows a QR payment page inside a web view and turns its outcome into a gateway success or
 * cancel. The Bundle supplies merchant id, order id, subject and money. initView fills the header
 * and registers JavaScript bridges before loading the configured URL. Bridge callbacks update two
 * shared flags, mPaySuccess and mLoadQRCodeSuccess, and swap the content for a success or failure
 * view. The close button and the back key consult both flags. "Back to game" consults only
 * mPaySuccess. Each outcome is sent to GateWayPayManager on the UI thread and ends in finish,
 * which destroys the web view and drops any pending delayed callback.
 */
package com.teltatra.sdk.allin.plugin.pay.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltatra.sdk.allin.base.allinbase.interfaces.SingleClickListener;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiNetException;
import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.res.LanguageUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameView;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameViewManager;
import com.teltatra.sdk.allin.base.allinbase.views.view.AllinCommonDialog;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.plugin.pay.KwaiPayManager;
import com.teltatra.sdk.allin.plugin.pay.KwaiPayReport;
import com.teltatra.sdk.allin.plugin.pay.gateway.GateWayPayManager;
import com.teltatra.sdk.allin.plugin.pay.gateway.request.QrPayStatusRequest;
import com.teltatra.sdk.allin.plugin.pay.gateway.utils.GatewayPayUtils;
import com.teltatra.sdk.allin.plugin.pay.interfaces.QrCodeSupportProvidersListener;
import com.teltatra.sdk.allin.plugin.pay.interfaces.QrPayResultListener;
import com.teltatra.sdk.allin.plugin.pay.interfaces.QrPayTradeCashierResultCallback;
import com.teltatra.sdk.allin.plugin.pay.view.bridges.GetOrderInfo;
import com.teltatra.sdk.allin.plugin.pay.view.bridges.QrCodeSupportProviders;
import com.teltatra.sdk.allin.plugin.pay.view.bridges.QrPayResult;
import com.teltatra.sdk.allin.plugin.pay.view.bridges.ReportActionBridge;
import com.teltatra.sdk.allin.plugin.pay.view.bridges.TradeCashierResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QrPayView extends KwaiFrameView {

    private static final String TAG = "QrPayView";

    public static final String WECHAT = "WECHAT";
    public static final String ALIPAY = "ALIPAY";
    public static final String PARAM_MERCHANT_ID = "merchant_id";
    public static final String PARAM_ORDER_ID = "order_id";
    public static final String PARAM_SUBJECT = "subject";
    public static final String PARAM_MONEY = "money";
    /**
     * 3秒后自动关闭
     */
    public static final long CLOSE_PAY_COUNTDOWN = 3000L;

    private final String mMerchantId;
    private final String mOrderId;
    private final String mSubject;
    private final String mMoney;
    private TextView mQrPayTitle;
    private RelativeLayout mQRPayContent;
    private AllinWebView mQrWebView;
    private TextView mAlipayIcon;
    private TextView mWechatIcon;
    private TextView mPayTips;
    /**
     * 返回游戏
     */
    private TextView mBackToGame;
    /**
     * 加载二维码是否成功
     */
    private boolean mLoadQRCodeSuccess = true;
    /**
     * 二维码加载失败原因
     */
    private TextView mLoadQRCodeFailedMessage;
    private View mPaySuccessInflate;
    private View mQRCodeLoadInflate;
    /**
     * Bound to the main looper. It is used only for the success countdown, and finish clears it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * 是否支付成功
     */
    private boolean mPaySuccess = false;

    /**
     * All four values are read once here. Money must be an integer string, because initView parses
     * it with Long.parseLong.
     */
    public QrPayView(Bundle args) {
        super(args);

        mMerchantId = args.getString(PARAM_MERCHANT_ID);
        mOrderId = args.getString(PARAM_ORDER_ID);
        mSubject = args.getString(PARAM_SUBJECT);
        mMoney = args.getString(PARAM_MONEY);
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
    }

    @Override
    protected View onCreateRootView() {
        // Inflated with a null parent, because the frame view itself attaches the returned root.
        return LayoutInflater.from(getActivity()).inflate(ResUtil.getLayout(getActivity(), "allin_teltatra_pay_ks_gateway_pay_qr"), null);
    }

    @Override
    public void initView() {
        mQrPayTitle = getRootView().findViewById(ResUtil.getId(getActivity(), "qr_pay_title"));
        ImageView closeBtn = getRootView().findViewById(ResUtil.getId(getActivity(), "qr_pay_close_btn"));
        mQRPayContent = getRootView().findViewById(ResUtil.getId(getActivity(), "qr_pay_content"));
        LinearLayout webContainer = getRootView().findViewById(ResUtil.getId(getActivity(), "ll_webview_container"));
        // The web view is created in code and placed into the container. finish destroys it and
        // clears the reference.
        mQrWebView = new AllinWebView(getActivity());
        webContainer.addView(mQrWebView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mAlipayIcon = getRootView().findViewById(ResUtil.getId(getActivity(), "qr_pay_alipay_icon"));
        mWechatIcon = getRootView().findViewById(ResUtil.getId(getActivity(), "qr_pay_wechat_icon"));
        mPayTips = getRootView().findViewById(ResUtil.getId(getActivity(), "qr_pay_tip"));
        mLoadQRCodeFailedMessage = getRootView().findViewById(ResUtil.getId(getActivity(), "load_qr_code_failed_message"));
        mLoadQRCodeFailedMessage.setVisibility(View.GONE);
        mBackToGame = getRootView().findViewById(ResUtil.getId(getActivity(), "qr_pay_back_to_game"));
        // Hidden until either the success view or the failure view is shown.
        mBackToGame.setVisibility(View.GONE);
        mBackToGame.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                KwaiPayReport.reportPayResult("allin_pay_page_success_return", null);
                backToGame();
            }
        });

        TextView payAmount = getRootView().findViewById(ResUtil.getId(getActivity(), "qr_pay_amount"));
        // A null or non-integer money string throws NumberFormatException here, which stops
        // initView before the web view is set up.
        payAmount.setText("¥ " + GatewayPayUtils.getMoneyStrWithTwoDecimal(Long.parseLong(mMoney)));
        TextView payGoods = getRootView().findViewById(ResUtil.getId(getActivity(), "qr_pay_subject"));
        payGoods.setText("商品：" + mSubject);

        closeBtn.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                KwaiPayReport.reportPayResult("allin_pay_page_success_close", null);
                onClickClose();
            }
        });

        initWebViewSetting();
    }

    private void initWebViewSetting() {

        // Hands the page the order id and merchant id received in the Bundle.
        mQrWebView.registerBridge(new GetOrderInfo(mOrderId, mMerchantId));
        mQrWebView.registerBridge(new ReportActionBridge());
        mQrWebView.registerBridge(new TradeCashierResult(new QrPayTradeCashierResultCallback() {
            @Override
            public void onSuccess(JSONObject tradeCashierResult) {
                // A cashier result only confirms that the QR code loaded. It does not mark the
                // order as paid.
                mLoadQRCodeSuccess = true;
            }

            @Override
            public void onFailed(String code, String message) {
                mPaySuccess = false;
                // Swaps the content for the failure view and sets mLoadQRCodeSuccess to false, so
                // a later close cancels directly.
                loadQRCodeFailed(message);
            }
        }));
        mQrWebView.registerBridge(new QrPayResult(new QrPayResultListener() {
            @Override
            public void onSuccess() {
                mPaySuccess = true;
                showSuccessView();
            }

            @Override
            public void onFailed(String code, String message) {
                // A failure reported by the page only clears the flag. The view stays open, and no
                // result is sent.
                mPaySuccess = false;
            }
        }));
        mQrWebView.registerBridge(new QrCodeSupportProviders(new QrCodeSupportProvidersListener() {
            @Override
            public void support(List<String> providers) {
                showPayIcon(providers);
            }
        }));

        // Exposed to the page under the "getBaseInfo" bridge key as pay-host and channel-version.
        Map<String, Object> baseInfoParams = new HashMap<>();
        String host = KwaiPayManager.getInstance().getKwaiPayConfig().getAllinPayHost();
        String channelVersion = KwaiPayManager.getInstance().getKwaiPayConfig().getChannelVersion();
        baseInfoParams.put("pay-host", host);
        baseInfoParams.put("channel-version", channelVersion);
        mQrWebView.addBridgeParameters("getBaseInfo", baseInfoParams);

        String url = KwaiPayManager.getInstance().getKwaiPayConfig().getQrPayUrl();
        Flog.d(TAG, "loadUrl -> " + url);
        // The URL is loaded only after every bridge and base parameter has been registered.
        mQrWebView.loadUrl(url);
    }

    /**
     * Used by both the close button and the back key. If paid, it reports success. If the QR code
     * loaded or nothing has been reported yet, it asks for confirmation. If the QR code failed to
     * load, it cancels immediately.
     */
    private void onClickClose() {
        Flog.d(TAG, "qr click close");
        if (mPaySuccess) {
            onPaySuccess();
        } else if (mLoadQRCodeSuccess) {
            showConfirmDialog();
        } else {
            onPayCancel();
        }
    }

    /**
     * Shows no dialog. Anything other than a confirmed payment is reported as a cancel.
     */
    private void backToGame() {
        Flog.d(TAG, "back to game");
        if (mPaySuccess) {
            onPaySuccess();
        } else {
            onPayCancel();
        }
    }

    /**
     * "Quit" closes the dialog and lets a server status query decide between success and cancel.
     * "Continue" only closes the dialog and leaves the QR page open.
     */
    private void showConfirmDialog() {
        KwaiPayReport.reportPayResult("allin_pay_page_confirm_show", null);
        String confirmText = LanguageUtil.getString(getActivity(), "allin_kwai_gateway_qr_pay_confirm_dialog_message");
        String quitText = LanguageUtil.getString(getActivity(), "allin_kwai_gateway_qr_pay_confirm_dialog_quit_pay");
        String continueText = LanguageUtil.getString(getActivity(), "allin_kwai_gateway_qr_pay_confirm_dialog_continue_pay");

        AllinCommonDialog dialog = new AllinCommonDialog.Builder().setMessage(confirmText).setNegativeButton(quitText, view -> {
            KwaiPayReport.reportPayResult("allin_pay_page_confirm_cancel", null);
            view.finish();
            getQrPayStatus();
        }).setPositiveButton(continueText, view -> {
            KwaiPayReport.reportPayResult("allin_pay_page_confirm_continue", null);
            view.finish();
        }).create();

        // The dialog is added through the frame view manager on top of this view.
        KwaiFrameViewManager.getInstance().add(getActivity(), dialog);
    }

    @Override
    protected String groupId() {
        return "pay_ks";
    }

    @Override
    protected String viewId() {
        return "qr_pay_view";
    }

    @Override
    protected void onBackPressed() {
        onClickClose();
    }


    /**
     * The ViewStub is inflated only once and its inflated view is cached. After inflation the stub
     * leaves the hierarchy, so a second inflate through it could not succeed. Any exception while
     * swapping views is swallowed.
     */
    private void showSuccessView() {
        try {
            ViewStub successView = getRootView().findViewById(ResUtil.getId(getActivity(), "qr_pay_success_stub"));
            if (mPaySuccessInflate == null) {
                mPaySuccessInflate = successView.inflate();
            }
            mPaySuccessInflate.setVisibility(View.VISIBLE);
            mQRPayContent.setVisibility(View.GONE);
            mPayTips.setVisibility(View.GONE);
            mBackToGame.setVisibility(View.VISIBLE);
            KwaiPayReport.reportPayResult("allin_pay_page_success_show", null);

            // Reports success after the countdown unless finish runs first and removes this
            // callback.
            mHandler.postDelayed(() -> {
                onPaySuccess();
            }, CLOSE_PAY_COUNTDOWN);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Follows the same inflate-once pattern as the success view. It hides the success view if one
     * exists, and shows the error message along with the "back to game" button.
     */
    private void loadQRCodeFailed(String errorMessage) {
        try {
            mLoadQRCodeSuccess = false;
            mQrPayTitle.setText(LanguageUtil.getString(getActivity(), "allin_kwai_gateway_qr_pay_scan_failed_title"));
            ViewStub scanFailedView = getRootView().findViewById(ResUtil.getId(getActivity(), "qr_code_load_failed_stub"));
            if (mQRCodeLoadInflate == null) {
                mQRCodeLoadInflate = scanFailedView.inflate();
            }
            mQRCodeLoadInflate.setVisibility(View.VISIBLE);
            if (mPaySuccessInflate != null) {
                mPaySuccessInflate.setVisibility(View.GONE);
            }
            mQRPayContent.setVisibility(View.GONE);
            mPayTips.setVisibility(View.GONE);
            mBackToGame.setVisibility(View.VISIBLE);
            mLoadQRCodeFailedMessage.setVisibility(View.VISIBLE);
            mLoadQRCodeFailedMessage.setText(errorMessage);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * A null or empty list leaves the icons and the tip unchanged. For ["ALIPAY","WECHAT"], both
     * icons are shown and the tip receives "支付宝/微信". For ["WECHAT"], the Alipay icon is hidden and
     * only "微信" is inserted.
     */
    private void showPayIcon(List<String> supportPays) {
        if (supportPays == null || supportPays.isEmpty()) {
            return;
        }

        List<String> tips = new ArrayList<>();
        if (supportPays.contains(ALIPAY)) {
            tips.add("支付宝");
            mAlipayIcon.setVisibility(View.VISIBLE);
        } else {
            mAlipayIcon.setVisibility(View.GONE);
        }
        if (supportPays.contains(WECHAT)) {
            tips.add("微信");
            mWechatIcon.setVisibility(View.VISIBLE);
        } else {
            mWechatIcon.setVisibility(View.GONE);
        }

        String scanTip = String.format(LanguageUtil.getString(getActivity(), "allin_kwai_gateway_qr_pay_scan_tips"), TextUtils.join("/", tips));
        mPayTips.setText(scanTip);
    }

    /**
     * Active status query for mOrderId. Only the exact response "2" counts as paid; any other body
     * or a network failure is reported as a cancel.
     */
    private void getQrPayStatus() {
        // 主动查询
        String payApiHost = KwaiPayManager.getInstance().getKwaiPayConfig().getAllinPayHost();
        String appId = KwaiPayManager.getInstance().getKwaiPayConfig().getAppId();
        // The query sends the pay host, app id and order id. onPaySuccess and onPayCancel switch
        // to the UI thread themselves, so these callbacks can run on any thread.
        KwaiHttp.ins().create(QrPayStatusRequest.class)
                .getQrPayStatus(payApiHost, appId, mOrderId)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<String>() {

                    @Override
                    public void onResponse(String response) {
                        Flog.d(TAG, response);
                        boolean paySuccess = !TextUtils.isEmpty(response) && "2".equals(response);
                        if (paySuccess) {
                            onPaySuccess();
                        } else {
                            onPayCancel();
                        }
                    }

                    @Override
                    public void onFailure(KwaiNetException reason) {
                        Flog.d(TAG, reason.getMessage());
                        onPayCancel();
                    }
                });
    }

    /**
     * Reports a CANCEL result for source "qr_pay" and this merchant id, then closes the view. Both
     * steps run on the UI thread.
     */
    private void onPayCancel() {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                GateWayPayManager.getInstance().onGateWayPayFailure("CANCEL", "用户取消支付", "qr_pay", mMerchantId);
                finish();
            }
        });
    }

    /**
     * Reports success for source "qr_pay" and this merchant id on the UI thread, then closes the
     * view.
     */
    private void onPaySuccess() {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                GateWayPayManager.getInstance().onGateWayPaySuccess("qr_pay", mMerchantId);
                finish();
            }
        });
    }

    /**
     * The null guard makes the web view teardown happen only once, even if several paths call
     * finish. Removing the handler's callbacks stops a pending countdown from reporting success
     * after the view has closed.
     */
    @Override
    public void finish() {
        if (mQrWebView != null) {
            mQrWebView.destroy();
            mQrWebView = null;
        }
        super.finish();
        mHandler.removeCallbacksAndMessages(null);
    }
}
