/*
 * Intercepts navigation and load errors for a web view that shows a QR pay page. Each requested
 * URL goes first to the bridge proxy manager, which consumes registered custom-scheme calls. Next
 * it goes to the wrapped web view's own URL listener. Only if neither handles it does default
 * WebViewClient behaviour apply. Load errors are handled by whichever onReceivedError overload
 * suits the running API level, and a toast is shown only when the failing URL is the configured QR
 * pay URL. Both collaborators come from the constructor and either may be null.
 */
package com.teltatra.sdk.allin.plugin.pay.gateway.webview;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.ToastManager;
import com.teltatra.sdk.allin.base.allinbase.utils.res.LanguageUtil;
import com.teltatra.sdk.allin.base.allinbase.views.view.KwaiWebView;
import com.teltatra.sdk.allin.plugin.pay.KwaiPayManager;

public class QrWebViewClient extends WebViewClient {

    private static final String TAG = "QrWebViewClient";
    private KwaiWebView kwaiWebView;
    private WebViewJsBridgesProxyManager proxyManager;

    public QrWebViewClient(KwaiWebView kwaiWebView, WebViewJsBridgesProxyManager proxyManager) {
        this.kwaiWebView = kwaiWebView;
        this.proxyManager = proxyManager;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        Flog.d(TAG,"shouldOverrideUrlLoading WebResourceRequest:" + url);
        // Returning true cancels the load, so an empty URL never navigates.
        if (TextUtils.isEmpty(url)) return true;

        // Short-circuits to false when no proxy manager was given; true means a registered bridge
        // consumed a jsbridge URL.
        boolean result = proxyManager != null && proxyManager.iFrameJSParser(kwaiWebView, url);

        if (result) return true;

        // 执行kwaiWebView 接口监听内容
        if (kwaiWebView != null && kwaiWebView.shouldOverrideUrl(url)) return true;

        return super.shouldOverrideUrlLoading(view,request);
    }

    /**
     * Same check order as the request-based overload, for callers that pass the URL as a plain
     * string.
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        Flog.d(TAG,"shouldOverrideUrlLoading:" + url);
        if (TextUtils.isEmpty(url)) return true;

        boolean result = proxyManager != null && proxyManager.iFrameJSParser(kwaiWebView, url);

        if (result) return true;

        // 执行kwaiWebView 接口监听内容
        if (kwaiWebView != null && kwaiWebView.shouldOverrideUrl(url)) return true;

        return super.shouldOverrideUrlLoading(view, url);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // This overload acts only on M and above and the other only below M, so one failure never
        // logs or toasts twice.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        Flog.d(TAG,"onReceivedError request.geUrl()="+ request.getUrl()+ ", error=" + error.toString());

        String errorUrl = request.getUrl().toString();

        if (TextUtils.isEmpty(errorUrl)) return;
        if (view == null || view.getContext() == null) { return;}
        // Exact string match: a failing subresource, redirect target or URL differing by a
        // trailing slash shows no toast.
        if (errorUrl.equals(KwaiPayManager.getInstance().getKwaiPayConfig().getQrPayUrl())) {
            ToastManager.showToast(view.getContext(), LanguageUtil.getString(view.getContext(),"allin_kwai_gateway_qr_pay_url_load_error"));
        }

    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return;
        Flog.d(TAG,"onReceivedError errorCode="+ errorCode + ", description=" + description + ", failingUrl=" + failingUrl);

        if (TextUtils.isEmpty(failingUrl)) return;
        if (view == null || view.getContext() == null) { return;}

        // Same exact-match rule as the newer overload, so only the main QR pay URL failing
        // triggers the toast.
        if (failingUrl.equals(KwaiPayManager.getInstance().getKwaiPayConfig().getQrPayUrl())) {
            ToastManager.showToast(view.getContext(), LanguageUtil.getString(view.getContext(),"allin_kwai_gateway_qr_pay_url_load_error"));
        }

    }

}
