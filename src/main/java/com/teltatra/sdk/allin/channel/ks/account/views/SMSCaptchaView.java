/*
 * Shows a screen where the user types an SMS code sent to a phone number, counts down before a
 * resend is allowed, and passes the code to a presenter to verify. attachActivity stores the phone
 * number, bind flag and remaining seconds from the params bundle. initView then uses them to wire
 * the code input, the close and back buttons and the resend label, and to start a one-second
 * Timer. The presenter answers through the SmsCaptchaContract.View methods. These log report
 * events, restart the countdown after a resend, and tell the VerifyCodeCallback about success,
 * failure or cancel. Timer ticks decrement the counter off the UI thread and post label updates
 * through ThreadUtil.executeUI.
 */
package com.teltatra.sdk.allin.channel.ks.account.views;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiNetException;
import com.teltatra.sdk.allin.base.allinbase.utils.SoftKeyBoardUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.ToastManager;
import com.teltatra.sdk.allin.base.allinbase.utils.res.LanguageUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameView;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.helpers.VerificationCodeHelper;
import com.teltatra.sdk.allin.channel.ks.account.interfaces.VerifyCodeCallback;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.contracts.SmsCaptchaContract;
import com.teltatra.sdk.allin.channel.ks.account.oauth.phone.presenters.SmsCaptchaPresenter;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;
import com.teltatra.sdk.allin.channel.ks.utils.KSReport;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class SMSCaptchaView extends KwaiFrameView implements SmsCaptchaContract.View {

    /**
     * in seconds
     */
    public static final String EXTRA_LAST_TIME = "extra_last_time";
    public static final String EXTRA_IS_BIND = "extra_is_bind";
    public static final String EXTRA_PHONE_NUM = "extra_phone_num";

    private static final String TAG = "SMSCaptchaView";

    /**
     * Number of seconds the countdown restarts from after a successful resend; it is also the
     * default when the bundle carries no remaining time.
     */
    public static final int SMS_CODE_SEND_INTERVAL = 60;
    /**
     * Used both as the Timer's first delay and as its period, in milliseconds, so the counter
     * drops by one each second.
     */
    private static final int SMS_CODE_SEND_DELAY = 1000;

    /**
     * Created eagerly, set to null once cancelled, and recreated on demand by getSendCodeTimer.
     */
    private Timer mSendCodeTimer = new Timer();
    private boolean mIsBind;

    /**
     * Seconds left before resend is allowed. The Timer thread decrements it, and the UI thread
     * reads it in updateLastSendTime and in the resend click handler.
     */
    private int mLastTime;

    /**
     * Makes sure the input-click report is sent at most once each time initView runs.
     */
    private boolean mInputClickReported = false;

    private VerificationCodeView mVerificationCodeView;

    private TextView mSuccessTipTv;
    private TextView mResendTv;
    private ImageView mCloseBtn;
    private ImageView mBackBtn;

    private final SmsCaptchaContract.Presenter mPresenter = new SmsCaptchaPresenter(this);

    private VerifyCodeCallback mVerifyCodeCallback;

    private String mPhoneNumber;

    private LoginType mLoginType;

    public SMSCaptchaView(Bundle params) {
        super(params);
    }

    /**
     * With the one-argument constructor mLoginType stays null, so every report built here sends
     * mobile_login_type "0".
     */
    public SMSCaptchaView(Bundle params, LoginType loginType) {
        this(params);
        this.mLoginType = loginType;
    }

    public void setVerifyCodeCallback(VerifyCodeCallback callback) {
        this.mVerifyCodeCallback = callback;
    }

    @Override
    public void attachActivity(Activity activity) {
        // These values are stored before delegating to super.attachActivity, and initView later
        // reads them to fill the tip text and the starting countdown.
        Bundle params = getParams();
        if (params != null) {
            mIsBind = params.getBoolean(EXTRA_IS_BIND, false);
            mPhoneNumber = params.getString(EXTRA_PHONE_NUM);
            // When the bundle lacks the key, the countdown starts from the full 60 seconds; a
            // caller can pass fewer seconds to resume an earlier countdown.
            mLastTime = params.getInt(EXTRA_LAST_TIME, SMS_CODE_SEND_INTERVAL);
            Flog.d(TAG, "last time = " + mLastTime);
        }
        super.attachActivity(activity);
    }

    @Override
    protected View onCreateRootView() {
        // The layout id is looked up by name through ResUtil, and the view is inflated with no
        // parent.
        return LayoutInflater.from(getActivity()).inflate(ResUtil.getLayout(getActivity(), "allin_teltatra_kssdk_sms_input"), null);
    }

    @Override
    public void initView() {
        // Reset here so that a re-initialised view can report its first input click again.
        mInputClickReported = false;
        View root = getRootView();
        mCloseBtn = root.findViewById(ResUtil.getId(getActivity(), "close_btn"));
        mBackBtn = root.findViewById(ResUtil.getId(getActivity(), "back_btn"));
        mVerificationCodeView = root.findViewById(ResUtil.getId(getActivity(), "verification_code_view"));
        mSuccessTipTv = root.findViewById(ResUtil.getId(getActivity(), "send_success_tip_tv"));
        mResendTv = root.findViewById(ResUtil.getId(getActivity(), "resend_tv"));
        mVerificationCodeView.setOnVerificationCodeChangeListener(new VerificationCodeView.OnVerificationCodeChangeListener() {
            @Override
            public void onStartInput() {
                Flog.d(TAG, "VerificationCodeView onStartInput");
                if (!mInputClickReported) {
                    KSReport.loginReport("allin_sdk_resend_OTP_input_click", null);
                    mInputClickReported = true;
                }
            }

            @Override
            public void onTextChange(String content) {
                Flog.d(TAG, "VerificationCodeView onTextChanged");
            }

            @Override
            public void onComplete(String content) {
                Flog.d(TAG, "VerificationCodeView onComplete");

                HashMap<String, Object> params = new HashMap<>();
                // Login types BLACK_TAG and PHONE_VERIFICATION_CODE report "1"; any other type, or
                // null, reports "0". The same expression is repeated for every report in this
                // class.
                params.put("mobile_login_type", (mLoginType == LoginType.BLACK_TAG || mLoginType == LoginType.PHONE_VERIFICATION_CODE) ? "1" : "0");

                KSReport.loginReport("allin_sdk_enter_OTP_click", params);
                // The keyboard is hidden before the presenter call, so it is already down while
                // verification is in progress.
                hideSoftKeyBoard();
                mPresenter.verificationCode(mPhoneNumber, content, mIsBind);
            }
        });
        View.OnClickListener btnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickClose(v);
            }
        };

        // The tags hold report event names; onClickClose sends whichever tag the clicked button
        // carries, so both buttons share one listener.
        mCloseBtn.setTag("allin_sdk_login_enter_OTP_cancel_click");
        mBackBtn.setTag("allin_sdk_login_enter_OTP_return_click");
        mCloseBtn.setOnClickListener(btnClickListener);
        mBackBtn.setOnClickListener(btnClickListener);

        // With no phone number, the tip keeps the text set by the layout.
        if (!TextUtils.isEmpty(mPhoneNumber)) {
            mSuccessTipTv.setText(
                    String.format(
                            LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_send_sms_code_success"),
                            mPhoneNumber)
            );
        }
        // Draws the label at once from the starting value. For example, with 15 seconds the label
        // shows 15 now, the first tick after one second shows 14, and at 0 resend is enabled.
        updateLastSendTime();
        getSendCodeTimer().schedule(getTimerTask(), SMS_CODE_SEND_DELAY, SMS_CODE_SEND_DELAY);
        mResendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("mobile_login_type", (mLoginType == LoginType.BLACK_TAG || mLoginType == LoginType.PHONE_VERIFICATION_CODE) ? "1" : "0");
                KSReport.loginReport("allin_sdk_resend_OTP_click", params);
                // The click is always reported, but a resend is requested only after the countdown
                // has reached zero.
                if (mLastTime <= 0) {
                    mPresenter.resendSmsCodeByType(mPhoneNumber);
                }
            }
        });

        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile_login_type",
                (mLoginType == LoginType.BLACK_TAG
                        || mLoginType == LoginType.PHONE_VERIFICATION_CODE)
                        ? "1" : "0");

        KSReport.loginReport("allin_sdk_enter_OTP_page_show", params);

    }

    /**
     * Reports the button's tag as the event name, notifies the callback of cancel, hides the
     * keyboard and closes the page. A button without a tag skips only the report.
     */
    private void onClickClose(View v) {
        if (v != null) {
            if (v.getTag() != null) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("mobile_login_type",
                        (mLoginType == LoginType.BLACK_TAG
                                || mLoginType == LoginType.PHONE_VERIFICATION_CODE)
                                ? "1" : "0");
                KSReport.loginReport(String.valueOf(v.getTag()), params);
            }
        }
        if (mVerifyCodeCallback != null) {
            mVerifyCodeCallback.onCancel();
        }
        hideSoftKeyBoard();
        finish();
    }

    @Override
    protected void onBackPressed() {
        // A system back press is reported with the close button's tag, so it counts as the same
        // event as tapping close.
        if (mCloseBtn != null) {
            if (mCloseBtn.getTag() != null) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("mobile_login_type",
                        (mLoginType == LoginType.BLACK_TAG
                                || mLoginType == LoginType.PHONE_VERIFICATION_CODE)
                                ? "1" : "0");
                KSReport.loginReport(String.valueOf(mCloseBtn.getTag()), params);
            }
        }
        if (mVerifyCodeCallback != null) {
            mVerifyCodeCallback.onCancel();
        }
        hideSoftKeyBoard();
        finish();
    }

    private void hideSoftKeyBoard() {
        SoftKeyBoardUtil.hideSoftKeyBoard(getActivity(), mVerificationCodeView);
    }

    /**
     * Returns a fresh Timer after updateLastSendTime or finish has cancelled and cleared the
     * previous one.
     */
    private Timer getSendCodeTimer() {
        if (mSendCodeTimer != null) {
            return mSendCodeTimer;
        }
        mSendCodeTimer = new Timer();
        return mSendCodeTimer;
    }

    /**
     * Each call builds a new task; the decrement runs on the Timer's thread, and only the label
     * update is posted to the UI thread.
     */
    private TimerTask getTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                --mLastTime;
                ThreadUtil.executeUI(new Runnable() {
                    @Override
                    public void run() {
                        updateLastSendTime();
                    }
                });
            }
        };
    }

    /**
     * While time remains, the label shows the formatted seconds and cannot be clicked. At zero or
     * below, it switches to the "resend now" text, becomes clickable and stops the timer.
     */
    private void updateLastSendTime() {
        if (mLastTime > 0) {
            mResendTv.setEnabled(false);
            mResendTv.setClickable(false);
            mResendTv.setText(
                    String.format(
                            LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_please_resend_sms_code"),
                            mLastTime
                    )
            );
        } else {
            mResendTv.setText(LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_please_resend_sms_code_now"));
            mResendTv.setEnabled(true);
            mResendTv.setClickable(true);
            // Clearing the reference lets a later resend success get a new Timer through
            // getSendCodeTimer.
            if (mSendCodeTimer != null) {
                mSendCodeTimer.cancel();
                mSendCodeTimer = null;
            }
        }
    }

    @Override
    public void finish() {
        // Empties the code input and stops the countdown before the base class closes the page.
        mVerificationCodeView.clear();
        if (mSendCodeTimer != null) {
            mSendCodeTimer.cancel();
            mSendCodeTimer = null;
        }
        super.finish();
    }

    @Override
    public void showLoadingView() {
        showLoading(false);
    }

    @Override
    public void dismissLoadingView() {
        dismissLoading();
    }

    @Override
    public void sendSmsCodeSuccess(String mobile) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("result", "1");
        params.put("mobile_login_type", (mLoginType == LoginType.BLACK_TAG || mLoginType == LoginType.PHONE_VERIFICATION_CODE) ? "1" : "0");
        KSReport.loginReport("allin_sdk_mobile_number_send_code_result", params);
        // Saves the send time for this number through VerificationCodeHelper.
        VerificationCodeHelper.getInstance().saveLastTime(mobile);
        mLastTime = SMS_CODE_SEND_INTERVAL;
        // A zero delay makes the first tick run at once. The counter goes from 60 to 59 right away
        // and then drops once per second.
        getSendCodeTimer().schedule(getTimerTask(), 0, SMS_CODE_SEND_DELAY);
    }

    @Override
    public void sendSmsCodeFailed(int errType, String errMsg) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("result", String.valueOf(errType));
        params.put("errorMsg", errMsg);
        params.put("mobile_login_type", (mLoginType == LoginType.BLACK_TAG || mLoginType == LoginType.PHONE_VERIFICATION_CODE) ? "1" : "0");
        KSReport.loginReport("allin_sdk_mobile_number_send_code_result", params);

        // An empty message or error type -1 shows a generic send-error text, and a network error
        // shows a localized network message. Any other failure shows the server's own message.
        if (TextUtils.isEmpty(errMsg) || errType == -1) {
            ToastManager.showToast(getActivity(), LanguageUtil.getString(getActivity(), "allin_teltatra_kssdk_sms_send_error"));
        } else if (errType == KwaiNetException.ERROR_NETWORK) {
            String networkError = LanguageUtil.getString(KSApiProxy.getContext(), "allin_teltatra_kssdk_error_network");
            ToastManager.showToast(getActivity(), networkError);
        } else {
            ToastManager.showToast(getActivity(), errMsg);
        }
    }

    /**
     * The callback is told before the report is sent and the page closes.
     */
    @Override
    public void verificationCodeSuccess(String responseStr) {
        if (mVerifyCodeCallback != null) {
            mVerifyCodeCallback.onSuccess(responseStr);
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("result", "1");
        params.put("mobile_login_type",
                (mLoginType == LoginType.BLACK_TAG
                        || mLoginType == LoginType.PHONE_VERIFICATION_CODE)
                        ? "1" : "0");
        KSReport.loginReport("allin_sdk_mobile_number_verify", params);
        finish();
    }

    @Override
    public void verificationCodeFailed(int errType, String errMsg) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("result", "0");
        params.put("mobile_login_type",
                (mLoginType == LoginType.BLACK_TAG
                        || mLoginType == LoginType.PHONE_VERIFICATION_CODE)
                        ? "1" : "0");
        KSReport.loginReport("allin_sdk_mobile_number_verify", params);
        // The input is cleared and the root view made visible again, so the user can type a new
        // code.
        mVerificationCodeView.clear();
        getRootView().setVisibility(View.VISIBLE);
        if (mVerifyCodeCallback != null) {
            mVerifyCodeCallback.onFailure(errType, errMsg);
        }
        // Error type 100202101 and network errors close the page after the callback has run; any
        // other failure leaves the page open for another try.
        if (errType == 100202101 || errType == KwaiNetException.ERROR_NETWORK) {
            finish();
        }
    }


    /**
     * groupId and viewId return fixed identifiers for this view to the base class.
     */
    @Override
    protected String groupId() {
        return "login";
    }

    @Override
    protected String viewId() {
        return "sms_captcha";
    }
}
