package com.teltatra.sdk.allin.channel.ks.account.bind.interfaces;

import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;

/**
 * H5 页面请求绑定手机号，绑定成功后通过 webView 回调页面
 */
public interface OnH5BindPhoneListener {

    void doBind(AllinWebView webView);
}
