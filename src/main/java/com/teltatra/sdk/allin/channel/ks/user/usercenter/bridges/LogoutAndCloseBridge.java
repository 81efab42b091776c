/*
 * Handles the logoutAndClose bridge call by signing the user out and tearing down the web UI,
 * ending with a toast that says the password change is done and asks the user to log in again. The
 * steps run in order inside one try block, so an exception at any step skips the rest and is only
 * logged.
 */
package com.teltatra.sdk.allin.channel.ks.user.usercenter.bridges;

import android.net.Uri;

import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.ToastManager;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameViewManager;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.BaseBridge;
import com.teltatra.sdk.allin.channel.ks.account.KSOAuthLoginManager;
import com.teltatra.sdk.allin.channel.ks.account.auth.history.HistoryLoginPresenter;

/**
 * 返回登录并关闭页面
 */

public class LogoutAndCloseBridge extends BaseBridge {

    private static final String TAG = "LogoutAndCloseBridge";

    @Override
    public String getBridgeName() {
        return "logoutAndClose";
    }

    @Override
    public void executeIFrameJS(AllinWebView allinWebView, Uri uri) {
        Flog.v(TAG, "executeIFrameJS uri=" + uri);
        try {
            // The game id is read here, before logout(true) runs, to remove this game's saved
            // entry from the login history.
            HistoryLoginPresenter
                    .getInstance()
                    .deleteLoginAccountInfoByGameID(KSOAuthLoginManager.getInstance().getGameId());
            KSOAuthLoginManager.getInstance().logout(true);

            // Closes this web view's container first; the next call then removes every view held
            // by the frame view manager.
            allinWebView.closeContainer();

            //退出web
            KwaiFrameViewManager.getInstance().removeAllViews();

            ToastManager.showToast(ActivityLifeCycleManager.ins().getMainActivity(), "密码修改完成，请重新登录");

        } catch (Exception e) {
            Flog.e(TAG, e.getMessage());
        }
    }
}
