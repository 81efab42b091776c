/*
 * Adds no behaviour to SimpleTitleBarWebView. The constructor passes the activity and both configs
 * straight through, so the page's look and behaviour come entirely from the configs its caller
 * builds.
 */
package com.teltatra.sdk.allin.plugin.kscustomerservice.webview;

import android.app.Activity;

import com.teltatra.sdk.allin.base.allinbase.views.webview.configs.WebViewConfig;
import com.teltatra.sdk.allin.base.allinbase.views.webview.styleable.simple.SimpleTitleBarWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.styleable.simple.TitleBarConfig;

/**
 * VIP客服页：全屏弹窗里的网页（无标题栏），由 KWCustomerService.showVipCustomServiceApi 打开。
 */
public class VipCustomerServerWebView extends SimpleTitleBarWebView {

    public VipCustomerServerWebView(Activity activity, WebViewConfig webViewConfig, TitleBarConfig titleBarConfig) {
        super(activity, webViewConfig, titleBarConfig);
    }
}
