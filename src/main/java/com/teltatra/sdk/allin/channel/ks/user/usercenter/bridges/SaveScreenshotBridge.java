/*
 * Handles the saveScreenshot bridge call by passing the userName and password query parameters to
 * ScreenshotUtil, which captures them using the last activity. Both values must be non-empty;
 * otherwise the call logs and returns with nothing saved. The page never receives a reply.
 */
package com.teltatra.sdk.allin.channel.ks.user.usercenter.bridges;

import android.net.Uri;
import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.BaseBridge;
import com.teltatra.sdk.allin.channel.ks.utils.ScreenshotUtil;

/**
 * 保存用户名密码的截图
 **/
public class SaveScreenshotBridge extends BaseBridge {

    private static final String TAG = "SaveScreenshotBridge";

    @Override
    public String getBridgeName() {
        return "saveScreenshot";
    }

    @Override
    public void executeIFrameJS(AllinWebView allinWebView, Uri uri) {
        Flog.e(TAG, "save screenshot");
        try {
            String userName = uri.getQueryParameter("userName");
            if (TextUtils.isEmpty(userName)) {
                Flog.e(TAG, "save screenshot username is empty");
                return;
            }
            String password = uri.getQueryParameter("password");
            if (TextUtils.isEmpty(password)) {
                Flog.e(TAG, "save screenshot password is empty");
                return;
            }
            // The last activity, rather than the main activity, is the context handed to the
            // screenshot utility.
            ScreenshotUtil.screenshotAccount(ActivityLifeCycleManager.ins().getLastActivity(), userName, password);
        } catch (Exception e) {
            // Exceptions from reading the parameters or taking the capture are logged by message
            // only.
            Flog.e(TAG, e.getMessage());
        }
    }
}
