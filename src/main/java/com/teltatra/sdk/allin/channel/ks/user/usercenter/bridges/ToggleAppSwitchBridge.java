/*
 * Routes the user centre web page's toggleAppSwitch bridge calls to native actions.
 * executeIFrameJS reads the action query parameter from the call's URI and walks mActions in
 * order. It runs the first action whose getAction string equals that name, passing on the web view
 * and the full URI so the action can read its own parameters. Missing, empty or unmatched names
 * are only logged.
 */
package com.teltatra.sdk.allin.channel.ks.user.usercenter.bridges;

import android.net.Uri;
import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.BaseBridge;
import com.teltatra.sdk.allin.channel.ks.user.usercenter.actions.BaseAction;
import com.teltatra.sdk.allin.channel.ks.user.usercenter.actions.OpenAccountManageAction;
import com.teltatra.sdk.allin.channel.ks.user.usercenter.actions.OpenCertificationAction;
import com.teltatra.sdk.allin.channel.ks.user.usercenter.actions.OpenCustomServiceAction;
import com.teltatra.sdk.allin.channel.ks.user.usercenter.actions.OpenFeedbackAction;
import com.teltatra.sdk.allin.channel.ks.user.usercenter.actions.OpenLoginManagerAction;
import com.teltatra.sdk.allin.channel.ks.user.usercenter.actions.OpenLogoffAction;
import com.teltatra.sdk.allin.channel.ks.user.usercenter.actions.OpenPrivacyProtocolAction;
import com.teltatra.sdk.allin.channel.ks.user.usercenter.actions.OpenScanCodeAction;

import java.util.Arrays;
import java.util.List;

/**
 * 用户中心的功能入口：页面以 jsbridge://toggleAppSwitch?action=<名称> 调用，交给同名的 action 执行。
 * The names are the keys of getSwitchStatusList plus the other actions.
 */
public class ToggleAppSwitchBridge extends BaseBridge {

    private static final String TAG = "ToggleAppSwitchBridge";

    /**
     * Each bridge instance owns its own action objects. The list from Arrays.asList is fixed-size,
     * so a new action has to be added to this initialiser.
     */
    private final List<BaseAction> mActions = Arrays.asList(
            new OpenAccountManageAction(),
            new OpenCertificationAction(),
            new OpenCustomServiceAction(),
            new OpenFeedbackAction(),
            new OpenLoginManagerAction(),
            new OpenLogoffAction(),
            new OpenPrivacyProtocolAction(),
            new OpenScanCodeAction());

    @Override
    public String getBridgeName() {
        return "toggleAppSwitch";
    }

    @Override
    public void executeIFrameJS(AllinWebView allinWebView, Uri uri) {
        String actionName = uri.getQueryParameter("action");
        if (TextUtils.isEmpty(actionName)) {
            Flog.e(TAG, "action is empty");
            return;
        }
        for (BaseAction action : mActions) {
            // The match is exact and case-sensitive. The loop returns after the first hit, so if
            // two actions shared a name only the earlier one in the list would ever run.
            if (actionName.equals(action.getAction())) {
                action.execute(allinWebView, uri);
                return;
            }
        }
        Flog.e(TAG, "unknown action: " + actionName);
    }
}
