/*
 * Opens the user-center and multi-login web pages in a web container, and for the user-center page
 * alone keeps the open view and one logout listener tied to it. showUserCenter builds the view
 * config with size, bridges, base-info parameters and cookies. When the container hands over its
 * view, the view is stored and registerLogoutListener attaches a listener that closes the page on
 * logout. Closing the page or logging out unregisters that listener and clears both fields. This
 * state lives in the singleton, so every caller shares the one stored view and listener.
 */
package com.teltatra.sdk.allin.channel.ks.user.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.ScreenUtils;
import com.teltatra.sdk.allin.base.allinbase.utils.res.LanguageUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebViewManager;
import com.teltatra.sdk.allin.base.allinbase.views.webview.configs.AllinWebViewConfig;
import com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces.AllinWebActivityOnActivityResultListener;
import com.teltatra.sdk.allin.channel.ks.KSAccountCallbackManager;
import com.teltatra.sdk.allin.channel.ks.constants.ConstantHOST;
import com.teltatra.sdk.allin.channel.ks.user.usercenter.bridges.GetAccountDeleteSwitchBridge;
import com.teltatra.sdk.allin.channel.ks.user.usercenter.bridges.GetGameUIDBridge;
import com.teltatra.sdk.allin.channel.ks.user.usercenter.bridges.GetMultiLoginSwitchBridge;
import com.teltatra.sdk.allin.channel.ks.user.usercenter.bridges.GetSwitchStatusBridge;
import com.teltatra.sdk.allin.channel.ks.user.usercenter.bridges.ReportActionBridge;
import com.teltatra.sdk.allin.channel.ks.user.usercenter.bridges.SwitchAccountBridge;
import com.teltatra.sdk.allin.channel.ks.user.usercenter.bridges.ToggleAppSwitchBridge;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;
import com.teltatra.sdk.allin.channel.ks.utils.KSReport;
import com.teltatra.sdk.allin.channel.ks.webview.WebCookieManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

public class KSUserCenterManager {

    private static final String TAG = "KSUserCenterManager";

    /**
     * Created lazily under the class lock in getInstance; the private constructor leaves
     * getInstance as the way to get an instance.
     */
    private static KSUserCenterManager instance;
    private KSUserCenterManager() {
    }
    public static synchronized KSUserCenterManager getInstance() {
        if (instance == null) {
            instance = new KSUserCenterManager();
        }
        return instance;
    }

    /**
     * Non-null only while a user-center page has registered it and has neither closed nor logged
     * out.
     */
    private KSAccountCallbackManager.AccountListenerImpl accountListener;
    /**
     * Set by the container's add-view callback or by setWebView, and cleared on close or logout;
     * showMultiLogin never sets it.
     */
    private AllinWebView webView;

    public AllinWebView getWebView() {
        return webView;
    }

    public void setWebView(AllinWebView webView) {
        this.webView = webView;
    }

    public void showUserCenter(Activity activity) {
        Flog.d(TAG, "showUserCenter");
        // The show event is reported before the page is built, so it is sent even if building or
        // opening the page throws.
        KSReport.loginReport("allin_sdk_user_center_show", null);
        String url = ConstantHOST.getUserCenterUrl();
        // Corner radius and height come from dimension resources; the width depends on orientation
        // and aspect ratio, as worked out in getUserCenterViewWidth.
        AllinWebViewConfig allinWebViewConfig = new AllinWebViewConfig.Builder()
                .setTitle("")
                .setUrl(url)
                .setFloatingTitleBarEnabled(true)
                .setFixedTitleBarEnabled(false)
                .setFloatTitleCloseBtnEnabled(true)
                .hideFloatTitle()
                .setWebViewRoundCorner(activity.getResources().getDimensionPixelSize(ResUtil.getDimen(activity, "allin_teltatra_30px")))
                .setWebViewSize(getUserCenterViewWidth(activity), activity.getResources().getDimensionPixelSize(ResUtil.getDimen(activity,"allin_teltatra_652px")))
                .setAllinWebActivityFinishListener(() -> {
                    Flog.d(TAG, "AllinWebActivityFinishListener");
                    KSReport.report("allin_sdk_user_center_back_click", null);
                    // Stops logout callbacks once the page is closed and forgets the closed view;
                    // the next open makes a new listener for its own view.
                    KSAccountCallbackManager.getInstance().unRegisterLoginListener(accountListener);
                    accountListener = null;
                    webView = null;
                })
                .setAddAllinWebViewListener(allinWebView -> {
                    Flog.d(TAG, "addAllinWebViewListener");
                    // The view is stored before the listener is registered, so the stored view and
                    // the view captured by a new listener are the same object.
                    setWebView(allinWebView);
                    registerLogoutListener(allinWebView);
                })
                .addBridge(new GetAccountDeleteSwitchBridge())
                .addBridge(new SwitchAccountBridge())
                .addBridge(new GetMultiLoginSwitchBridge())
                .addBridge(new ReportActionBridge())
                .addBridge(new GetGameUIDBridge())
                .addBridge(new ToggleAppSwitchBridge())
                .addBridge(new GetSwitchStatusBridge())
                .addBridgeParameters("getDefaultHeaders", getBaseInfoParameters())
                .addBridgeParameters("getBaseInfo", getBaseInfoParameters())
                .addCookie(WebCookieManager.getDefaultWebCookie())
                .setAllinWebActivityOnActivityResultListener(new AllinWebActivityOnActivityResultListener() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        // Results go to the lifecycle manager's last recorded activity, not to the
                        // activity passed to showUserCenter.
                        ActivityLifeCycleManager.ins().onActivityResult(ActivityLifeCycleManager.ins().getLastActivity(), requestCode, resultCode, data);
                    }
                })
                .build();

        AllinWebViewManager.getInstance().openWebView(activity, allinWebViewConfig);
    }

    /**
     * Portrait uses the fixed 1200px dimension. Landscape takes height divided by width, rounded
     * to two places: a 2400x1080 screen gives 0.45, below 0.8, so the fixed width is used; a
     * 2000x1800 screen gives 0.90, so the width is 74% of 2000, which is 1480 pixels.
     */
    private int getUserCenterViewWidth(Activity activity) {
        int width;
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = activity.getResources().getDimensionPixelSize(ResUtil.getDimen(activity, "allin_teltatra_1200px"));
        } else {
            int[] screenSize = ScreenUtils.getScreenSize(activity);
            int screenWidth = screenSize[0];
            int screenHeight = screenSize[1];
            BigDecimal ratio = new BigDecimal(screenHeight).divide(new BigDecimal(screenWidth), 2, RoundingMode.HALF_UP);
            // The test uses the rounded ratio, so 0.795 rounds HALF_UP to 0.80 and takes the wide
            // branch.
            if (ratio.doubleValue() >= 0.8){
                width = (int) (screenWidth * 0.74);
            } else {
                width = activity.getResources().getDimensionPixelSize(ResUtil.getDimen(activity, "allin_teltatra_1200px"));
            }
        }
        return width;
    }

    /**
     * Opens the multi-login page with a back button instead of a close button, without the toggle
     * and switch-status bridges, and without the finish or add-view callbacks. As a result it
     * registers no logout listener and leaves the stored view untouched.
     */
    public void showMultiLogin(Activity activity) {
        String url = ConstantHOST.getMultiLoginManagerUrl();
        String title = LanguageUtil.getString(activity, "allin_teltatra_kssdk_multi_login_title");
        AllinWebViewConfig allinWebViewConfig = new AllinWebViewConfig.Builder()
                .setUrl(url)
                .setTitle(title)
                .setFixedTitleBarEnabled(false)
                .setFloatingTitleBarEnabled(true)
                .hideFloatTitle()
                .setFloatTitleBackBtnEnabled(true)
                .addBridge(new GetAccountDeleteSwitchBridge())
                .addBridge(new ReportActionBridge())
                .addBridge(new SwitchAccountBridge())
                .addBridge(new GetMultiLoginSwitchBridge())
                .addBridge(new GetGameUIDBridge())
                .addBridgeParameters("getDefaultHeaders", getBaseInfoParameters())
                .addBridgeParameters("getBaseInfo", getBaseInfoParameters())
                .addCookie(WebCookieManager.getDefaultWebCookie())
                .build();
        AllinWebViewManager.getInstance().openWebView(activity, allinWebViewConfig);
    }

    /**
     * Builds a new map on each call, so each bridge key gets its own map holding the same host and
     * channel version.
     */
    private static Map<String, Object> getBaseInfoParameters() {
        Map<String, Object> map = new HashMap<>();
        map.put("host", ConstantHOST.HOST);
        map.put("channel-version",KSApiProxy.getChannelVersion());
        return map;
    }

    /**
     * The listener is created only when none exists; it is dropped when the page closes or logs
     * out, so it always refers to the open page's view.
     */
    private void registerLogoutListener(AllinWebView allinWebView) {
        if (accountListener == null) {
            Flog.d(TAG, "registerLogoutListener");
            // The anonymous listener captures the view passed in, not the field, so on logout it
            // closes the page it was made for.
            accountListener = new KSAccountCallbackManager.AccountListenerImpl() {
                @Override
                public void onLogout() {
                    // On logout the view is closed, the listener removed and the fields cleared, so
                    // the next open creates a new listener. A null view leaves the field set.
                    if (allinWebView != null) {
                        Flog.d(TAG, "logout close user center webView");
                        allinWebView.closeContainer();
                        KSAccountCallbackManager.getInstance().unRegisterLoginListener(this);
                        accountListener = null;
                        webView = null;
                    }
                }
            };
        }
        // This runs on every call, including when an existing listener is reused rather than
        // created.
        KSAccountCallbackManager.getInstance().registerLoginListener(accountListener);
    }
}
