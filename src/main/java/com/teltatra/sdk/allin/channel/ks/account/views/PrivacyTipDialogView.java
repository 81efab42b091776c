/*
 * Builds a modal prompt asking the user to accept the agreements, with each 《…》 title in the given
 * protocol text turned into a link. show() passes the text and a confirm listener through Builder
 * into the view, then hands it to the frame view manager. initView wires the content, confirm and
 * cancel controls and reports a show event. Confirm reports a click of type 1, calls the listener
 * and finishes. Cancel and the back key both go through cancelDialog, which reports type 2, shows
 * a refusal toast and finishes. Tapping the second title opens the operator policy page, and any
 * other title opens the privacy protocol dialog.
 */
package com.teltatra.sdk.allin.channel.ks.account.views;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltatra.sdk.allin.base.allinbase.interfaces.SingleClickListener;
import com.teltatra.sdk.allin.base.allinbase.interfaces.SingleClickableSpan;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.ToastManager;
import com.teltatra.sdk.allin.base.allinbase.utils.res.LanguageUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameView;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameViewManager;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebViewManager;
import com.teltatra.sdk.allin.base.allinbase.views.webview.configs.AllinWebViewConfig;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.OperatorManager;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.model.OperatorType;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;
import com.teltatra.sdk.allin.channel.ks.utils.KSReport;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrivacyTipDialogView extends KwaiFrameView {
    public static final String TAG = "PrivacyTipDialogView";

    /**
     * Both fields are filled only by the Builder constructor; the Bundle constructor leaves them
     * null.
     */
    private OnPrivacyClickListener positiveButtonListener;
    private String protocol;

    public PrivacyTipDialogView(Bundle args) {
        super(args);
    }

    public PrivacyTipDialogView(Builder dialogBuilder) {
        super(null);
        // A null builder leaves both fields unset; the null check before calling the listener in
        // confirm tolerates that.
        if (dialogBuilder == null) {
            return;
        }
        this.positiveButtonListener = dialogBuilder.positiveButtonListener;
        this.protocol = dialogBuilder.protocol;
    }

    @Override
    protected View onCreateRootView() {
        return LayoutInflater.from(getActivity()).inflate(
                ResUtil.getLayout(getActivity(), "allin_teltatra_kssdk_login_privacy_tips_dialog"), null);
    }

    @Override
    protected void initView() {
        View rootView = getRootView();
        Activity activity = getActivity();

        TextView tvContent = rootView.findViewById(ResUtil.getId(activity, "tv_dialog_message"));
        tvContent.setText(handlerPrivacyText(getActivity(), protocol));
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the selection color drawn over a tapped link.
        tvContent.setHighlightColor(Color.TRANSPARENT);

        TextView tvConfirm = rootView.findViewById(ResUtil.getId(activity, "tv_dialog_ok"));

        tvConfirm.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Flog.v(TAG, "confirm");

                HashMap<String, Object> params = new HashMap<>();
                params.put("type", 1);

                // Type 1 marks the confirm choice, and cancelDialog reports the same event name
                // with type 2.
                KSReport.loginReport("allin_sdk_uncheck_agreement_click", params);

                if (positiveButtonListener != null) {
                    // The listener runs before finish is called.
                    positiveButtonListener.onPositiveClicked();
                }

                finish();
            }
        });

        TextView tvCancel = rootView.findViewById(ResUtil.getId(activity, "tv_dialog_cancel"));

        tvCancel.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                cancelDialog();
            }
        });

        // Reported on each initView, after the click listeners are attached.
        KSReport.loginReport("allin_sdk_uncheck_agreement_show", null);
    }

    /**
     * Shared by the cancel button and onBackPressed, so both paths report, toast and finish the
     * same way.
     */
    private void cancelDialog() {
        Flog.v(TAG, "cancel");

        HashMap<String, Object> params = new HashMap<>();

        params.put("type", 2);

        KSReport.loginReport("allin_sdk_uncheck_agreement_click", params);

        ToastManager.showToast(getActivity(),
                LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_privacy_dialog_refuse"));
        finish();
    }

    /**
     * The non-greedy group stops at the nearest 》, so "《A》 and 《B》" yields two matches, 0..3 and
     * 8..11, rather than one span across both. end() is exclusive and past the closing bracket, so
     * each span keeps its brackets. The counter i numbers the matches in order from 0.
     */
    private SpannableString handlerPrivacyText(final Activity activity, String privacyContent) {
        // 正则表达式
        String titleRegex = "《(.*?)》";
        Pattern pattern = Pattern.compile(titleRegex);
        Matcher matcher = pattern.matcher(privacyContent);
        SpannableString spannableString = new SpannableString(privacyContent);
        int i = 0;
        while (matcher.find()) {
            final int titleIndex = i;
            int start = matcher.start();
            int end = matcher.end();
            spannableString.setSpan(new SingleClickableSpan() {
                @Override
                protected void onSingleClick(View view) {
                    // titleIndex is copied for each pass so every span keeps its own index and not
                    // the final counter.
                    handleAgreementClick(activity, titleIndex);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6d02")), start,
                    end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            i++;
        }
        return spannableString;
    }

    private static void handleAgreementClick(final Activity activity, int index) {
        // Only the second title in the text (index 1) opens the operator policy; the first title
        // and any third or later title open the privacy protocol dialog.
        if (index == 1) {
            showOperatorPolicy(activity);
        } else {
            KSApiProxy.showPrivacyProtocolDialog();
        }
    }

    /**
     * The localized tips string is a format pattern, filled with the operator's display name and
     * used as the page title.
     */
    public static void showOperatorPolicy(final Activity activity) {
        String tips = LanguageUtil.getString(activity,"allin_teltatra_kssdk_phone_protocol");
        OperatorType operator = OperatorManager.getInstance().getOperatorImpl().getType();
        String url = null;
        // There is no default branch, so any operator type other than these three leaves url null
        // and the method returns without opening anything.
        switch (operator){
            case CMCC:
                tips = String.format(tips, LanguageUtil.getString(activity,"allin_teltatra_kssdk_cmcc"));
                url = "https://wap.cmpassport.com/resources/html/contract.html";
                break;
            case CUCC:
                tips = String.format(tips, LanguageUtil.getString(activity,"allin_teltatra_kssdk_cucc"));
                url = "https://msv6.wosms.cn/html/oauth/protocol2.html";
                break;
            case CTCC:
                tips = String.format(tips, LanguageUtil.getString(activity,"allin_teltatra_kssdk_ctcc"));
                url = "https://e.189.cn/sdk/agreement/detail.do?hidetop=true";
                break;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        openWebView(tips, url);
    }

    private static void openWebView(String title, String url) {
        if(TextUtils.isEmpty(url)) {
            Flog.e(TAG, "openWebView url is empty");
            return;
        }
        AllinWebViewConfig config = new AllinWebViewConfig.Builder()
                .setUrl(url)
                .setTitle(title)
                .setFloatingTitleBarEnabled(false)
                .setFixedTitleBackBtnEnabled(true)
                .build();
        // The page opens on KSApiProxy's last activity, not on an activity passed into
        // showOperatorPolicy.
        AllinWebViewManager.getInstance().openWebView(KSApiProxy.getLastActivity(), config);
    }

    @Override
    protected void onBackPressed() {
        // The back key takes the same path as the cancel button, including the type 2 report and
        // the refusal toast.
        cancelDialog();
    }

    public static void show(Activity activity, String protocol, OnPrivacyClickListener
            positiveButtonClickListener) {
        PrivacyTipDialogView dialogView = new Builder()
                .setProtocol(protocol)
                .setPrivacyAgreementClickListener(positiveButtonClickListener)
                .create();
        // The built view is handed to the frame view manager for the given activity instead of
        // being attached here.
        KwaiFrameViewManager.getInstance().add(activity, dialogView);
    }

    @Override
    protected String viewId() {
        return "privacy_tip";
    }

    @Override
    protected String groupId() {
        return "privacy";
    }

    /**
     * Called only from the confirm button, before the dialog finishes.
     */
    public interface OnPrivacyClickListener {

        void onPositiveClicked();
    }

    public interface OnClickListener {

        void onClick(KwaiFrameView kwaiDialog);
    }

    /**
     * Collects the protocol text and confirm listener; create() passes the builder to the
     * constructor, which copies both values.
     */
    public static class Builder {

        private OnPrivacyClickListener positiveButtonListener;
        private String protocol;

        public Builder setProtocol(String protocol) {
            this.protocol = protocol;
            return this;
        }

        public Builder setPrivacyAgreementClickListener(OnPrivacyClickListener positiveButtonClickListener) {
            this.positiveButtonListener = positiveButtonClickListener;
            return this;
        }

        public PrivacyTipDialogView create() {
            return new PrivacyTipDialogView(this);
        }
    }
}
