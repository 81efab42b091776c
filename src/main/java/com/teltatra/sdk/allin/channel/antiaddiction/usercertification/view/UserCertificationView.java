/*
 * Shows a real-name certification panel where the user types a name and an ID number, or
 * optionally authorizes through Alipay, and passes either path to an IdentityVerifyPresenter. The
 * manual path enables submit only while both fields are non-empty, checks input in verifyInput,
 * logs an analytics event and calls identityCardVerify. The Alipay path runs AuthTask off the UI
 * thread and routes its result map through AlipayVerifyHandler, which forwards the auth code to
 * alipayVerify on success. Both presenter callbacks end in onCertificationResult. The panel width
 * follows orientation through a lifecycle listener, and finish needs initView to have run first
 * because it reads the input fields.
 */
package com.teltatra.sdk.allin.channel.antiaddiction.usercertification.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.teltatra.sdk.allin.base.allinbase.interfaces.SingleClickListener;
import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleListenerImpl;
import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.ScreenUtils;
import com.teltatra.sdk.allin.base.allinbase.utils.SoftKeyBoardUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.ToastManager;
import com.teltatra.sdk.allin.base.allinbase.utils.res.LanguageUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.base.allinbase.views.view.LoadingView;
import com.teltatra.sdk.allin.channel.antiaddiction.AntiAddictionReport;
import com.teltatra.sdk.allin.channel.antiaddiction.usercertification.bean.AlipayAuthResult;
import com.teltatra.sdk.allin.channel.antiaddiction.usercertification.presenters.IdentityVerifyPresenter;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

public class UserCertificationView extends UserCertificationBaseView {

    private LoadingView mLoadingView;
    private ActivityLifeCycleListenerImpl activityLifeCycleListener;

    private RelativeLayout rlContain;
    private TextView titleTV, subTitleTV;
    private TextView messageTv;
    private EditText inputEdt;
    private EditText idInputEdt;
    private TextView submitCertificationBtn;
    /**
     * Message.what tag for the Alipay result; handleMessage ignores any message carrying a
     * different value.
     */
    private static final int SDK_AUTH_FLAG = 2;
    /**
     * Captured once when the activity is attached; the delayed keyboard runnable in initView reads
     * this value, not the current orientation.
     */
    private boolean mIsLandScape;
    private Handler mHandler;
    // 支付宝授权参数
    private static final String ALIPAY_AUTH_INFO = "apiname=com.alipay.account.auth&app_id=YOUR_ALIPAY_APP_ID&app_name=mc&auth_type=AUTHACCOUNT&biz_type=openservice&method=alipay.open.auth.sdk.code.get&pid=YOUR_ALIPAY_PID&product_id=APP_FAST_LOGIN&scope=kuaijie";

    public UserCertificationView(Bundle args) {
        super(args);
    }

    @Override
    public View onCreateRootView() {
        return LayoutInflater.from(getActivity()).inflate(ResUtil.getLayout(getActivity(), "allin_teltatra_antiaddiction_view_user_certification"), null);
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
        // Only a landscape orientation sets this; portrait and undefined orientations leave it
        // false, so the keyboard is still shown for them.
        mIsLandScape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void initView() {
        rlContain = getRootView().findViewById(ResUtil.getId(getActivity(), "rl_contain"));
        // Width comes from getRootViewWidth, so it depends on the orientation at this moment;
        // height wraps the content.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getRootViewWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        rlContain.setLayoutParams(layoutParams);
        titleTV = getRootView().findViewById(ResUtil.getId(getActivity(), "title_tv"));
        subTitleTV = getRootView().findViewById(ResUtil.getId(getActivity(), "tv_sub_title"));
        ImageView closeBtn = getRootView().findViewById(ResUtil.getId(getActivity(), "close_btn"));
        closeBtn.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Closing by the X button takes the same path as the back key: cancel first, then
                // finish, which unregisters the listener and drops the handler.
                cancelUserCertification();
                finish();
            }
        });

        messageTv = getRootView().findViewById(ResUtil.getId(getActivity(), "message_tv"));
        // alipay verify layout
        initAliPayCertificationView();

        // Both watchers below set the submit button's enabled state, so they depend on
        // submitCertificationBtn, which is assigned further down; they only fire on later text
        // edits, after initView has finished.
        inputEdt = getRootView().findViewById(ResUtil.getId(getActivity(), "name_input_edt"));
        inputEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed from both fields on every edit, so clearing either one disables
                // submit again.
                submitCertificationBtn.setEnabled(!TextUtils.isEmpty(inputEdt.getText().toString()) && !TextUtils.isEmpty(idInputEdt.getText().toString()));
            }
        });

        idInputEdt = getRootView().findViewById(ResUtil.getId(getActivity(), "id_input_edt"));
        idInputEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                submitCertificationBtn.setEnabled(!TextUtils.isEmpty(inputEdt.getText().toString()) && !TextUtils.isEmpty(idInputEdt.getText().toString()));
            }
        });

        submitCertificationBtn = getRootView().findViewById(ResUtil.getId(getActivity(), "submit_certification_btn"));
        // Starts disabled because both fields start empty; only the two watchers above turn it on.
        submitCertificationBtn.setEnabled(false);
        submitCertificationBtn.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                switch (verifyInput()) {
                    case INPUT_VALID://success
                        // Values are trimmed only here, after verifyInput has checked the
                        // untrimmed text.
                        String name = inputEdt.getText().toString().trim();
                        String idCard = idInputEdt.getText().toString().trim();

                        HashMap<String, String> params = new HashMap<>();
                        // The reward flag is sent as "1" or "0" and the type as its decimal
                        // string.
                        params.put("reward", reward ? "1" : "0");
                        params.put("type", mType + "");
                        AntiAddictionReport.loginReport("allin_sdk_realname_submit_click", params);
                        mIdentityVerifyPresenter.identityCardVerify(mGameId, mGameToken, idCard, name);
                        break;
                    case ERROR_INPUT_ID://error idCard pattern
                        ToastManager.showToast(getActivity(), LanguageUtil.getString(getActivity(), "allin_teltatra_antiaddiction_error_input_id"));
                        // On a bad ID only the ID field is cleared; the name is kept. Because of
                        // the watcher, the clear also disables submit.
                        idInputEdt.getText().clear();
                        break;
                    case ERROR_INPUT_ID_OR_NAME://empty input
                        ToastManager.showToast(getActivity(), LanguageUtil.getString(getActivity(), "allin_teltatra_antiaddiction_tip_certification_input_is_empty"));
                        break;
                    case ERROR_INPUT_NAME://error name pattern
                        ToastManager.showToastInterval(getActivity(), LanguageUtil.getString(getActivity(), "allin_teltatra_antiaddiction_error_input_name"));
                        // A bad name clears just the name field and, through its watcher, disables
                        // submit.
                        inputEdt.getText().clear();
                        break;
                }
            }
        });

        if (!TextUtils.isEmpty(mTitleStr)) {
            titleTV.setText(mTitleStr);
        }

        if (!TextUtils.isEmpty(mSubTitleStr)) {
            subTitleTV.setText(mSubTitleStr);
        }

        if (!TextUtils.isEmpty(mMessage)) {
            messageTv.setText(mMessage);
        }

        inputEdt.requestFocus();
        // The 200 ms delay lets the layout settle before the keyboard is requested for the focused
        // name field.
        getRootView().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("branch", "mIsLandScape");
                if (!mIsLandScape) {
                    SoftKeyBoardUtil.showSoftKeyBoard(getActivity(), inputEdt);
                }
            }
        }, 200);

        // Keeps the panel width in step with rotation while the view is open; finish removes this
        // listener, so later configuration changes no longer touch rlContain.
        activityLifeCycleListener = new ActivityLifeCycleListenerImpl() {
            @Override
            public void onConfigurationChanged(Activity activity, Configuration newConfig) {
                ViewGroup.LayoutParams layoutParams = rlContain.getLayoutParams();
                // Without layout params there is nothing to resize, so the rotation is ignored.
                if (layoutParams == null) {
                    return;
                }
                layoutParams.width = getRootViewWidth();
                rlContain.requestLayout();
            }
        };
        ActivityLifeCycleManager.ins().addActivityLifeCycleListener(activityLifeCycleListener);
    }

    private void initAliPayCertificationView() {
        // When the flag is off, the Alipay layout keeps its default visibility and gets no click
        // listener.
        if (!mShowAlipayVerify) {
            Flog.d(TAG, "Do not show alipay certification");
            return;
        }
        ViewGroup aliPayCerLayout = getRootView().findViewById(ResUtil.getId(getActivity(), "alipay_cer_layout"));
        aliPayCerLayout.setVisibility(View.VISIBLE);
        ViewGroup aliPayCerButton = getRootView().findViewById(ResUtil.getId(getActivity(), "alipay_cer_btn"));
        aliPayCerButton.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                AntiAddictionReport.loginReport("allin_sdk_realname_zfb_auth_click", null);
                openAliPayCertification();
            }
        });
    }

    /**
     * 调用支付宝授权登录页
     */
    public void openAliPayCertification() {
        // Created lazily so an Alipay tap works even if the presenter has not been set up yet.
        if (mIdentityVerifyPresenter == null) {
            mIdentityVerifyPresenter = new IdentityVerifyPresenter(this);
        }
        // The handler is built once and reused on later taps, so the game id and token copied into
        // it are the ones present at the first tap.
        if (mHandler == null) {
            mHandler = new AlipayVerifyHandler(getActivity(), mGameId, mGameToken, mIdentityVerifyPresenter);
        }
        // authV2 blocks until the Alipay page returns, so it runs on a worker thread. Its result
        // goes back to the UI thread and through mHandler, unless finish has dropped the handler.
        ThreadUtil.execute(() -> {
            AuthTask authTask = new AuthTask(getActivity());
            Map<String, String> result = authTask.authV2(ALIPAY_AUTH_INFO, true);
            Message msg = new Message();
            // Tags the raw result map so handleMessage recognises it and casts msg.obj back to a
            // Map.
            msg.what = SDK_AUTH_FLAG;
            msg.obj = result;
            ThreadUtil.executeUI(() -> {
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                }
            });
        });
    }

    private static class AlipayVerifyHandler extends Handler {

        /**
         * Held weakly so a pending result does not keep a closed activity alive; the toasts below
         * read it through get().
         */
        private WeakReference<Activity> activity;
        private String gameId;
        private String gameToken;
        private IdentityVerifyPresenter verifyPresenter;

        private AlipayVerifyHandler(Activity activity, String gameId, String gameToken, IdentityVerifyPresenter verifyPresenter) {
            this.activity = new WeakReference<>(activity);
            this.gameId = gameId;
            this.gameToken = gameToken;
            this.verifyPresenter = verifyPresenter;
        }

        @Override
        public void handleMessage(Message msg) {
            // All handling sits inside this check; messages with any other what value are ignored.
            if (msg.what == SDK_AUTH_FLAG) {
                @SuppressWarnings("unchecked")
                AlipayAuthResult authResult = new AlipayAuthResult((Map<String, String>) msg.obj, true);
                String resultStatus = authResult.getResultStatus();
                String resultCode = authResult.getResultCode();
                // resultStatus 为“9000”且 result_code 为“200”则代表授权成功
                Flog.d(TAG, "alipay auth result status=" + resultStatus + ", code=" + resultCode);
                // Both values must match together; a "9000" status with any other result code
                // falls through to the generic failure branch.
                if (TextUtils.equals(resultStatus, "9000")
                        && TextUtils.equals(resultCode, "200")) {
                    // 用授权码进行实名认证
                    if (verifyPresenter != null) {
                        // If no presenter was supplied, a successful authorization ends here with
                        // no verification request and no toast.
                        verifyPresenter.alipayVerify(authResult.getAuthCode(), gameId, gameToken);
                    }
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    // 用户中途取消
                    ToastManager.showToast(activity.get(), "支付宝授权取消");
                } else if (TextUtils.equals(resultStatus, "6002")) {
                    // 网络连接出错
                    ToastManager.showToast(activity.get(), LanguageUtil.getString(activity.get(), "allin_teltatra_antiaddiction_error_network"));
                } else {
                    // 其他错误
                    String prefix = LanguageUtil.getString(activity.get(), "allin_teltatra_antiaddiction_verify_failed");
                    // Builds an optional bracketed suffix, for example status "4000" and code
                    // "500" give "[4000-500]", status "4000" alone gives "[4000]", and both empty
                    // give no suffix, so only the prefix is shown.
                    StringBuilder sb = new StringBuilder();
                    if (!TextUtils.isEmpty(resultStatus)) {
                        sb.append(resultStatus);
                    }
                    if (!TextUtils.isEmpty(resultCode)) {
                        if (sb.length() > 0) {
                            sb.append("-");
                        }
                        sb.append(resultCode);
                    }
                    String err = sb.length() > 0 ? "[" + sb + "]" : "";
                    ToastManager.showToast(activity.get(), prefix + err);
                }
            }
        }
    }

    /**
     * Portrait always uses the fixed 640px dimension. In landscape the screen ratio decides: at
     * 1600x1280 the ratio is 0.80, so the width is 1600 x 0.74, which is 1184 px; at 2400x1080 the
     * ratio is 0.45, so the fixed 1200px dimension is used.
     */
    private int getRootViewWidth() {
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return getActivity().getResources().getDimensionPixelSize(ResUtil.getDimen(getActivity(), "allin_teltatra_640px"));
        } else {
            int[] screenSize = ScreenUtils.getScreenSize(getActivity());
            int width = screenSize[0];
            int height = screenSize[1];
            // Height divided by width, rounded half-up to two decimals, so a ratio of 0.795
            // becomes 0.80 and takes the proportional branch.
            double scale = new BigDecimal(height).divide(new BigDecimal(width), 2, RoundingMode.HALF_UP).doubleValue();
            if (scale >= 0.8) {
                return (int) (width * 0.74);
            }
            return getActivity().getResources().getDimensionPixelSize(ResUtil.getDimen(getActivity(), "allin_teltatra_1200px"));
        }
    }

    @Override
    protected void onBackPressed() {
        // Back follows the same cancel-then-finish order as the close button.
        cancelUserCertification();
        finish();
    }

    @Override
    public void showLoadingView() {
        // Posted to the UI thread so presenter callbacks from any thread can call this; the null
        // check keeps repeated calls from stacking a second loading view.
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                if (mLoadingView == null) {
                    mLoadingView = LoadingView.show(getActivity(), false);
                }
            }
        });
    }

    @Override
    public void dismissLoadingView() {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                if (mLoadingView != null) {
                    // Clearing the reference after removal lets the next showLoadingView create a
                    // fresh view.
                    mLoadingView.removeSelf();
                    mLoadingView = null;
                }
            }
        });
    }

    @Override
    public void identityCardVerifyResult(int code, String errMsg) {
        // Only the manual ID path logs a result event; alipayVerifyResult below goes straight to
        // onCertificationResult without reporting.
        HashMap<String, String> params = new HashMap<>();
        params.put("result", code + "");
        if (!TextUtils.isEmpty(errMsg)) {
            // The error message is added only when present, so a success event carries just result
            // and type.
            params.put("errorMsg", errMsg);
        }
        params.put("type", mType + "");
        AntiAddictionReport.loginReport("allin_sdk_realname_submit_result", params);
        onCertificationResult(code, errMsg);
    }

    @Override
    public void alipayVerifyResult(int code, String errMsg) {
        onCertificationResult(code, errMsg);
    }

    @Override
    public void finish() {
        // Hides the keyboard for whichever input holds focus; inputEdt and idInputEdt must already
        // exist, so finish relies on initView having run.
        if (inputEdt.isFocused()) {
            SoftKeyBoardUtil.hideSoftKeyBoard(getActivity(), inputEdt);
        }

        if (idInputEdt.isFocused()) {
            SoftKeyBoardUtil.hideSoftKeyBoard(getActivity(), idInputEdt);
        }

        if (activityLifeCycleListener != null) {
            ActivityLifeCycleManager.ins().removeActivityLifeCycleListener(activityLifeCycleListener);
        }
        super.finish();
        // Runs after super.finish, drops queued messages and nulls the handler, so an Alipay
        // result that arrives later is skipped by the null check in openAliPayCertification.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    protected String groupId() {
        return "anti_addiction";
    }

    @Override
    protected String viewId() {
        return "user_certification";
    }

    /**
     * Only emptiness of the untrimmed text is checked; a missing ID or name returns
     * ERROR_INPUT_ID_OR_NAME, and any pair with both fields filled returns INPUT_VALID.
     */
    private int verifyInput() {
        String nameStr = inputEdt.getText().toString();
        if (TextUtils.isEmpty(idInputEdt.getText().toString())
                || TextUtils.isEmpty(nameStr)) {
            return ERROR_INPUT_ID_OR_NAME;
        }
        return INPUT_VALID;
    }
}
