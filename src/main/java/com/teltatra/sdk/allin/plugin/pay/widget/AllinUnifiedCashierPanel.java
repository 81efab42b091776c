/*
 * Shows a cashier panel that lists the payment options for one order and starts the chosen
 * payment. initView first calls initData, which reads the KwaiPayParams from the bundle and builds
 * mPaymentOptions from the order's cashierConfigList, plus an optional scan-to-pay entry. The
 * price text, product name and list adapter are then filled from that state. The confirm button
 * either opens a separate QR cashier panel or hands the selected provider to GateWayPayManager. On
 * success, both paths pass a result to the UnifiedPayResultListener set by setOnPayResultListener
 * and close this panel. The back key and the close button go through a cancel confirmation dialog,
 * and each user step is reported through KwaiPayReport.
 */
package com.teltatra.sdk.allin.plugin.pay.widget;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltatra.sdk.allin.base.allinbase.interfaces.SingleClickListener;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.ApkUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.ToastManager;
import com.teltatra.sdk.allin.base.allinbase.utils.res.LanguageUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameView;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameViewManager;
import com.teltatra.sdk.allin.base.allinbase.views.view.AllinCommonDialog;
import com.teltatra.sdk.allin.plugin.pay.Constant;
import com.teltatra.sdk.allin.plugin.pay.KwaiPayReport;
import com.teltatra.sdk.allin.plugin.pay.bean.KwaiPayParams;
import com.teltatra.sdk.allin.plugin.pay.bean.PayOptionBean;
import com.teltatra.sdk.allin.plugin.pay.bean.PayResultModel;
import com.teltatra.sdk.allin.plugin.pay.gateway.GateWayPayManager;
import com.teltatra.sdk.allin.plugin.pay.interfaces.GatewayPayResultListener;
import com.teltatra.sdk.allin.plugin.pay.interfaces.QrPayResultListener;
import com.teltatra.sdk.allin.plugin.pay.interfaces.UnifiedPayResultListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllinUnifiedCashierPanel extends KwaiFrameView {

    private static final String TAG = "AllinUnifiedCashierPanel";

    /**
     * Shared by the pay flow and both result callbacks, which disable it while a payment runs and
     * restore its label and state on failure.
     */
    private TextView mBtnConfirmPay;

    private KwaiPayParams mPayParams;

    private String mSubject;

    /**
     * Price in cents as a decimal string; it is formatted for display and copied unchanged into
     * the result extension.
     */
    private String mMoney;

    /**
     * Filled once by initData in config order, with the scan-to-pay entry appended last when
     * enabled; the list view and the reports index into it by position.
     */
    private final List<PayOptionBean> mPaymentOptions = new ArrayList<>();

    /**
     * Null when no option passed supportPay and scan-to-pay is off; the confirm button then does
     * nothing.
     */
    private PayOptionBean mSelectPayOption;

    private int mSelectedPosition = 0;

    /**
     * May be null; each callback checks it before use and drops the result when it is unset.
     */
    private UnifiedPayResultListener mUnifiedPayResultListener;

    public AllinUnifiedCashierPanel(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected View onCreateRootView() {
        // Inflated with no parent, so the layout params of the root element are not applied.
        return LayoutInflater.from(getActivity()).inflate(ResUtil.getLayout(getActivity(), "allin_teltatra_pay_ks_cashier_widget"), null);
    }

    @Override
    protected void initView() {
        // Must run before the views are filled, since they read the price, subject and option list
        // it sets.
        initData();
        View rootContent = getRootView();

        ImageView btnClose = getRootView().findViewById(ResUtil.getId(getActivity(), "btn_close"));
        btnClose.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                // The close button goes through the same cancel confirmation as the back key
                // instead of closing directly.
                onBackPressed();
            }
        });
        // price is given in cents
        TextView tvProductAmount = getRootView().findViewById(ResUtil.getId(getActivity(), "tv_product_amount"));
        // Example: "1990" becomes 19.90 and then 19.9, shown as "¥ 19.9"; "1000" becomes 10.00,
        // which stripTrailingZeros turns into 1E+1, and toPlainString prints it as "10".
        tvProductAmount.setText("¥ " + new BigDecimal(mMoney).movePointLeft(2).stripTrailingZeros().toPlainString());

        TextView tvProductName = getRootView().findViewById(ResUtil.getId(getActivity(), "tv_product_name"));
        tvProductName.setText("商品：" + mSubject);

        final ListView lvPaymentMethod = rootContent.findViewById(ResUtil.getId(getActivity(), "lv_payment_method"));
        final PayOptionAdapter adapter = new PayOptionAdapter(getActivity(), mPaymentOptions);
        lvPaymentMethod.setAdapter(adapter);
        // A tap moves the selection, highlights the row and reports which provider was tapped.
        lvPaymentMethod.setOnItemClickListener((parent, view, position, id) -> {
            mSelectedPosition = position;
            adapter.setSelectedPosition(mSelectedPosition);
            mSelectPayOption = mPaymentOptions.get(mSelectedPosition);

            Map<String, Object> params = new HashMap<>();
            params.put("pay_method", mSelectPayOption.getProvider());
            KwaiPayReport.reportPayResult("allin_sdk_pay_cashier_channel_click", params);
        });

        mBtnConfirmPay = rootContent.findViewById(ResUtil.getId(getActivity(), "btn_confirm_pay"));
        mBtnConfirmPay.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                if (mSelectPayOption == null) {
                    return;
                }
                String provider = mSelectPayOption.getProvider();
                // Scan-to-pay is handled by a separate panel, and showQrPayPanel sets the button
                // state itself.
                if ("QRCODE".equals(provider)) {
                    showQrPayPanel();
                } else {
                    if ("WECHAT".equals(provider)) {
                        // Checked again at pay time because the app may have been removed after
                        // initData filtered the list.
                        if (!ApkUtil.appInstalled(getActivity(), "com.tencent.mm")) {
                            ToastManager.showToast(getActivity(), "微信未安装，请使用其他支付方式");
                            return;
                        }
                    }

                    // Disabled before the gateway call so that repeated taps cannot start a second
                    // payment; onPayFailed enables it again.
                    mBtnConfirmPay.setEnabled(false);
                    mBtnConfirmPay.setText(LanguageUtil.getString(getActivity(), "allin_teltatra_cashier_paying_text"));

                    String paymentMethod = mSelectPayOption.getPaymentMethod();
                    Flog.d(TAG, "startKsPay provider=" + provider + " paymentMethod=" + paymentMethod);
                    GateWayPayManager.getInstance().startKsPay(getActivity(), provider, paymentMethod, mPayParams, new GatewayPayResultListener() {
                        @Override
                        public void onPaySuccess(String provider, String orderId, String merchantId) {
                            // Success passes a built result upward and closes this panel; failure
                            // keeps the panel open for another attempt.
                            onCallbackPaySuccess(provider, orderId, merchantId);
                            finish();
                        }

                        @Override
                        public void onPayFailed(int code, String msg) {
                            // Restores the confirm label and shows the failure message with its
                            // code in brackets.
                            mBtnConfirmPay.setEnabled(true);
                            mBtnConfirmPay.setText(LanguageUtil.getString(getActivity(), "allin_teltatra_cashier_confirm_pay_text"));
                            ToastManager.showToast(getActivity(), msg + " [" + code + "]");
                        }
                    });
                }

                // Reached on both the QR and the gateway path, but not after the early returns for
                // no selection or a missing app.
                Map<String, Object> params = new HashMap<>();
                params.put("pay_methods", provider);
                KwaiPayReport.reportPayResult("allin_sdk_pay_cashier_pay_click", params);
            }
        });

        reportCashierShow();
    }

    /**
     * Reports the offered providers joined by commas, for example "ALIPAY,QRCODE", with the first
     * one as the default selection. With an empty list get(0) throws, and the catch only logs the
     * error so the panel still shows.
     */
    private void reportCashierShow() {
        try {
            List<String> payMethods = new ArrayList<>();
            for (PayOptionBean option : mPaymentOptions) {
                payMethods.add(option.getProvider());
            }
            Map<String, Object> params = new HashMap<>();
            params.put("pay_methods", TextUtils.join(",", payMethods));
            params.put("selected_pay_method", mPaymentOptions.get(0).getProvider());
            KwaiPayReport.reportPayResult("allin_sdk_pay_cashier_show", params);
        } catch (Exception e) {
            Flog.e(TAG, "reportCashierShow error", e);
        }
    }


    private void initData() {
        // Without params or a pay bean, the option list stays empty and mMoney and mSubject stay
        // null.
        if (getParams() == null) {
            return;
        }
        // Reads the same key that showQrPayPanel writes when it hands the bean to the QR panel.
        mPayParams = (KwaiPayParams) getParams().getSerializable("pay_params_bean");
        if (mPayParams == null) {
            return;
        }
        mSubject = mPayParams.getProductName();
        mMoney = mPayParams.getPrice();

        JSONObject orderDataJson = mPayParams.getOrderDataJson();
        // optBoolean gives false when the key is absent, so scan-to-pay is off unless the order
        // enables it.
        boolean enableScanToPay = orderDataJson.optBoolean("enableScanToPay");
        JSONArray cashierConfigList = orderDataJson.optJSONArray("cashierConfigList");
        if (cashierConfigList != null) {
            for (int i = 0; i < cashierConfigList.length(); i++) {
                JSONObject item = cashierConfigList.optJSONObject(i);
                // Entries that are not objects are skipped; missing string fields become empty
                // strings through optString.
                if (item != null) {
                    String provider = item.optString("provider");
                    String paymentMethod = item.optString("paymentMethod");
                    String name = item.optString("name");
                    // Only providers accepted by supportPay are offered; any other provider is
                    // dropped without notice.
                    if (supportPay(provider)) {
                        PayOptionBean payOptionBean = new PayOptionBean(provider, name, paymentMethod);
                        mPaymentOptions.add(payOptionBean);
                    }
                }
            }
        }
        // Appended after the configured options, so when enabled the scan-to-pay entry is always
        // last.
        if (enableScanToPay) {
            PayOptionBean payOptionBean = new PayOptionBean("QRCODE", "扫码支付", "");
            mPaymentOptions.add(payOptionBean);
        }

        // Preselects the first option when any exist, matching the initial index of 0.
        if (mSelectedPosition < mPaymentOptions.size()) {
            mSelectPayOption = mPaymentOptions.get(mSelectedPosition);
        }
    }

    /**
     * ALIPAY is always accepted and WECHAT only when its app package is installed; any other
     * value, QRCODE included, is rejected, so QRCODE enters the list only through enableScanToPay.
     */
    public boolean supportPay(String provider) {
        if ("ALIPAY".equals(provider)) {
            return true;
        }
        if ("WECHAT".equals(provider)) {
            return ApkUtil.appInstalled(getActivity(), "com.tencent.mm");
        }
        return false;
    }

    private void showQrPayPanel() {
        Bundle bundle = new Bundle();
        // The QR panel gets the same pay bean under the key this panel read it from, plus a flag
        // to show a back button.
        bundle.putBoolean("show_back_btn", true);
        bundle.putSerializable("pay_params_bean", mPayParams);
        AllinQrPayCashierPanel allinQrPayCashierPanel = new AllinQrPayCashierPanel(bundle);
        allinQrPayCashierPanel.setOnQrPayResultListener(new QrPayResultListener() {
            @Override
            public void paySuccess(PayResultModel payResultModel) {
                // The QR panel builds its own result model, which is passed on unchanged.
                if (mUnifiedPayResultListener != null) {
                    mUnifiedPayResultListener.onPaySuccess(payResultModel);
                }
                finish();
            }

            @Override
            public void payFailed(int code, String msg, boolean backToGame) {
                // Only a failure marked backToGame ends the whole cashier; otherwise the user
                // comes back here and can pick another option.
                if (backToGame) {
                    if (mUnifiedPayResultListener != null) {
                        mUnifiedPayResultListener.onPayFailed(code, msg);
                    }
                    finish();
                }

                // Runs on every QR failure so that the button disabled below becomes usable again.
                mBtnConfirmPay.setEnabled(true);
                mBtnConfirmPay.setText(LanguageUtil.getString(getActivity(), "allin_teltatra_cashier_confirm_pay_text"));
            }
        });
        KwaiFrameViewManager.getInstance().add(getActivity(), allinQrPayCashierPanel);
        mBtnConfirmPay.setEnabled(false);
        mBtnConfirmPay.setText(LanguageUtil.getString(getActivity(), "allin_teltatra_cashier_paying_text"));
    }

    private void onCallbackPaySuccess(String provider, String orderId, String merchantId) {
        if (mUnifiedPayResultListener != null) {
            mUnifiedPayResultListener.onPaySuccess(generatePayResultModel(provider, orderId, merchantId));
        }
    }

    /**
     * Packs order and product data into a JSON extension string. The provider fills both provider
     * and paymentType, and tradeNo is stored as orderId. If a put fails, the error is logged and
     * the model is still returned with the fields added so far.
     */
    private PayResultModel generatePayResultModel(String provider, String tradeNo, String merchantId) {
        JSONObject extension = new JSONObject();
        try {
            extension.put("provider", provider);
            extension.put("paymentType", provider);
            extension.put("merchant_id", merchantId);
            extension.put("orderId", tradeNo);
            extension.put("price", mMoney);
            extension.put("productName", mSubject);
            extension.put("coinName", mPayParams.getCoinName());
            extension.put("productDesc", mPayParams.getProductDes());
            extension.put("productId", mPayParams.getProductId());
            extension.put("productNum", mPayParams.getProductNum());
            extension.put("serverId", mPayParams.getServerId());
        } catch (Exception e) {
            Flog.e(TAG, "generateExtension error", e);
        }
        PayResultModel payResultModel = new PayResultModel();
        payResultModel.setProductID(mPayParams.getProductId());
        payResultModel.setProductName(mPayParams.getProductName());
        payResultModel.setExtension(extension.toString());

        return payResultModel;
    }

    @Override
    protected void onBackPressed() {
        // The cancel click is reported even if the user then chooses to continue paying.
        KwaiPayReport.reportPayResult("allin_sdk_pay_cashier_cancel_click", null);

        showConfirmDialog();
    }

    /**
     * Asks whether to abandon the payment. The negative button reports type 2, closes the dialog,
     * reports PAY_FAIL_CANCEL to the listener and closes the panel. The positive button reports
     * type 1 and only closes the dialog.
     */
    private void showConfirmDialog() {
        Map<String, Object> params = new HashMap<>();
        params.put("from_page", 1);
        KwaiPayReport.reportPayResult("allin_sdk_pay_cashier_cancel_confirm_show", params);

        String message = LanguageUtil.getString(getActivity(), "allin_kwai_gateway_qr_pay_confirm_dialog_message");
        String negativeButtonText = LanguageUtil.getString(getActivity(), "allin_kwai_gateway_qr_pay_confirm_dialog_quit_pay");
        String positiveButtonText = LanguageUtil.getString(getActivity(), "allin_kwai_gateway_qr_pay_confirm_dialog_continue_pay");

        AllinCommonDialog commonDialog = new AllinCommonDialog.Builder()
                .setMessage(message)
                .setNegativeButton(negativeButtonText, (dialog) -> {
                    Map<String, Object> clickParams = new HashMap<>();
                    clickParams.put("type", 2);
                    KwaiPayReport.reportPayResult("allin_sdk_pay_cashier_cancel_confirm_click", clickParams);

                    dialog.finish();

                    if (mUnifiedPayResultListener != null) {
                        mUnifiedPayResultListener.onPayFailed(Constant.PAY_FAIL_CANCEL, "支付取消");
                    }
                    finish();
                })
                .setPositiveButton(positiveButtonText, dialog -> {
                    Map<String, Object> clickParams = new HashMap<>();
                    clickParams.put("type", 1);
                    KwaiPayReport.reportPayResult("allin_sdk_pay_cashier_cancel_confirm_click", clickParams);

                    dialog.finish();
                }).create();
        KwaiFrameViewManager.getInstance().add(getActivity(), commonDialog);
    }

    /**
     * Callbacks that arrive while no listener is set drop their result.
     */
    public void setOnPayResultListener(UnifiedPayResultListener listener) {
        this.mUnifiedPayResultListener = listener;
    }

    @Override
    protected String groupId() {
        return "pay_ks";
    }

    @Override
    protected String viewId() {
        return "cashier_panel";
    }
}
