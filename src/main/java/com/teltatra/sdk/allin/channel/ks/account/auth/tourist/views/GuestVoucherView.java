/*
 * Shows the guest account voucher with the guest name and game ID from the Bundle, and records a
 * show event when the view is set up. The screenshot button builds a separate voucher view with
 * the app icon, app name and game ID and passes it to ScreenshotUtil. The login button and the
 * back key report the same click event and leave through closeView. closeView notifies the close
 * listener and then finishes the frame, so the listener must be set before either of these fires.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.tourist.views;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltatra.sdk.allin.base.allinbase.interfaces.SingleClickListener;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameView;
import com.teltatra.sdk.allin.channel.ks.account.auth.tourist.interfaces.OnGuestVoucherCloseListener;
import com.teltatra.sdk.allin.channel.ks.utils.KSReport;
import com.teltatra.sdk.allin.channel.ks.utils.ScreenshotUtil;

public class GuestVoucherView extends KwaiFrameView {
    /**
     * Bundle keys read by the constructor; callers must store the guest name and game ID under
     * these keys.
     */
    public static final String GUEST_NAME_KEY = "guest_name";
    public static final String GAME_ID_KEY = "guest_game_id";

    private String mGuestName;
    private String mGameId;
    private OnGuestVoucherCloseListener mViewCloseListener;

    /**
     * With a null Bundle both fields stay null. A Bundle that lacks a key, or holds null for it,
     * yields "游客" for the name and "" for the game ID.
     */
    public GuestVoucherView(Bundle data) {
        super(data);
        if (data != null) {
            mGuestName = data.getString(GUEST_NAME_KEY, "游客");
            mGameId = data.getString(GAME_ID_KEY, "");
        }
    }

    /**
     * Views are found by resource name through ResUtil at run time, so these names must exist in
     * the root layout that onCreateRootView inflates.
     */
    @Override
    protected void initView() {
        ((TextView) getRootView().findViewById(ResUtil.getId(getActivity(), "tv_guest_voucher_name")))
                .setText(mGuestName);
        ((TextView) getRootView().findViewById(ResUtil.getId(getActivity(), "tv_game_id")))
                .setText(mGameId);
        LinearLayout screenshotBtn = getRootView().findViewById(ResUtil
                .getId(getActivity(), "btn_screenshot"));
        screenshotBtn.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                KSReport.loginReport("allin_sdk_tourist_account_dialog_save", null);
                // A new screenshot view is built on each click from the current mGameId; the view
                // on screen is not captured.
                ScreenshotUtil.screenshotGuestVoucher(getActivity(), createScreenshotView(mGameId));
            }
        });
        TextView loginBtn = getRootView().findViewById(ResUtil.getId(getActivity(), "btn_login"));
        loginBtn.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                KSReport.loginReport("allin_sdk_tourist_account_dialog_login_click", null);
                closeView();
            }
        });

        // Reported once each time initView runs, after both buttons are wired.
        KSReport.loginReport("allin_sdk_tourist_account_dialog_show", null);
    }

    @Override
    protected String groupId() {
        return "login";
    }

    @Override
    protected String viewId() {
        return "guest_voucher";
    }

    @Override
    protected View onCreateRootView() {
        return LayoutInflater.from(getActivity()).inflate(ResUtil.getLayout(getActivity(),
                "allin_teltatra_kssdk_guest_voucher_view"), null);
    }

    @Override
    protected void onBackPressed() {
        // The back key uses the login button's event and close path, so leaving by back also
        // notifies the listener.
        KSReport.loginReport("allin_sdk_tourist_account_dialog_login_click", null);
        closeView();
    }

    /**
     * The layout is inflated with no parent, so it has no layout params of its own; the fixed size
     * set at the end supplies them before it reaches ScreenshotUtil.
     */
    private View createScreenshotView(String gameId) {
        Activity activity = getActivity();
        View screenshotView = LayoutInflater.from(activity).inflate(
                ResUtil.getLayout(activity, "allin_teltatra_kssdk_guest_voucher_screenshot_view"), null);
        ImageView appIconImg = screenshotView.findViewById(ResUtil.getId(activity, "iv_app_icon"));
        TextView appNameView = screenshotView.findViewById(ResUtil.getId(activity, "tv_app_name"));
        TextView gameIdView = screenshotView.findViewById(ResUtil.getId(activity, "tv_game_id"));

        PackageManager packageManager = activity.getPackageManager();
        ApplicationInfo appInfo = activity.getApplicationInfo();
        String appName = packageManager.getApplicationLabel(appInfo).toString();
        Drawable appIcon = packageManager.getApplicationIcon(appInfo);
        appIconImg.setImageDrawable(appIcon);
        // The app label from PackageManager is wrapped in 《》 brackets.
        appNameView.setText("《" + appName + "》");
        gameIdView.setText(gameId);

        // getDimension returns float pixels, and the cast truncates them; for example, 696.7
        // becomes 696.
        int width = (int) activity.getResources().getDimension(
                ResUtil.getDimen(activity, "allin_teltatra_696px"));
        int height = (int) activity.getResources().getDimension(
                ResUtil.getDimen(activity, "allin_teltatra_500px"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        screenshotView.setLayoutParams(params);

        return screenshotView;
    }

    /**
     * The listener runs before finish(), so it sees the frame still open.
     */
    private void closeView() {
        if (mViewCloseListener != null) {
            mViewCloseListener.onClose();
        }
        finish();
    }

    public void setViewCloseListener(OnGuestVoucherCloseListener viewCloseListener) {
        mViewCloseListener = viewCloseListener;
    }
}
