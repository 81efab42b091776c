/*
 * Hosts one WebView and routes its jsbridge navigations to SDK code. The constructor installs
 * AllinWebViewClient, whose shouldOverrideUrlLoading sends each URL to handleBridgeUrl. Registered
 * bridges handle their own calls, while names with stored parameters are answered in place through
 * evaluateJavascript and the static BaseBridge helper. loadUrl writes the accumulated cookies for
 * the target URL before loading. The container and close button are supplied by the host and
 * touched only inside UI-thread runnables. Once destroy has set mDestroyed, loading, script calls
 * and back navigation are refused.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.BaseBridge;
import com.teltatra.sdk.allin.base.allinbase.views.webview.container.IContainer;
import com.teltatra.sdk.allin.base.allinbase.views.webview.proxys.WebChromeClientProxy;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 包含一个 WebView 的组合控件。
 * <p>
 * 页面通过加载 jsbridge://{name}?callback=xxx&... 调用 SDK：已注册（registerBridge）的同名桥收到
 * executeIFrameJS(this, uri)；用 addBridgeParameters 登记的名字由本控件直接应答，把默认请求头与登记的参数
 * 作为 JSON 传给页面的 callback 方法。
 */
public class AllinWebView extends FrameLayout {

    private static final String TAG = "AllinWebView";
    private static final String BRIDGE_SCHEME = "jsbridge";

    private WebView mWebView;
    /**
     * Keyed by the authority of a jsbridge URL. A name found here is always handled by its bridge,
     * even if parameters were also stored under it.
     */
    private final Map<String, BaseBridge> mBridges = new HashMap<>();
    /**
     * Consulted only when no bridge of the same name is registered.
     */
    private final Map<String, Map<String, Object>> mBridgeParameters = new HashMap<>();
    /**
     * Grows across addCookies calls, and a repeated key replaces the earlier value. The cookies
     * are written only for URLs passed to loadUrl, not for pages reached by links.
     */
    private final Map<String, String> mCookies = new HashMap<>();
    private IContainer mContainer;
    private View mCloseButton;
    private ValueCallback<String> mTitleCallback;
    /**
     * Set once by destroy and never cleared.
     */
    private boolean mDestroyed;

    public AllinWebView(Context context) {
        this(context, null);
    }

    public AllinWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWebView = new WebView(context);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Bridge interception depends on this client, so setting a different client on
        // getWebView() bypasses handleBridgeUrl.
        mWebView.setWebViewClient(new AllinWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClientProxy());
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * 加载网页，加载前把 addCookies 添加的 cookie 写入该地址
     */
    public void loadUrl(String url) {
        // For example, loadUrl("") or any call after destroy only logs and returns.
        if (mDestroyed || TextUtils.isEmpty(url)) {
            Flog.e(TAG, "loadUrl ignored, destroyed=" + mDestroyed + ", url=" + url);
            return;
        }
        // Cookies are written before the load so the first request already carries them.
        syncCookies(url);
        mWebView.loadUrl(url);
    }

    /**
     * 注册桥，同名的桥会替换之前注册的
     */
    public void registerBridge(BaseBridge bridge) {
        if (bridge == null || TextUtils.isEmpty(bridge.getBridgeName())) {
            return;
        }
        mBridges.put(bridge.getBridgeName(), bridge);
    }

    /**
     * 登记由本控件直接应答的桥名及其参数
     */
    public void addBridgeParameters(String bridgeName, Map<String, Object> parameters) {
        if (TextUtils.isEmpty(bridgeName) || parameters == null) {
            return;
        }
        mBridgeParameters.put(bridgeName, parameters);
    }

    public void addCookies(Map<String, String> cookies) {
        if (cookies != null) {
            mCookies.putAll(cookies);
        }
    }

    public void setWebChromeClient(WebChromeClientProxy webChromeClient) {
        // Passing null installs a fresh default proxy instead of leaving the WebView without a
        // chrome client.
        mWebView.setWebChromeClient(webChromeClient != null ? webChromeClient : new WebChromeClientProxy());
    }

    /**
     * 页面加载完成时回调页面标题
     */
    public void setOnReceivedTitleCallback(ValueCallback<String> titleCallback) {
        mTitleCallback = titleCallback;
    }

    /**
     * 调用页面的 js 方法 jsFunction(data)
     */
    public void evaluateJavascript(String jsFunction, JSONObject data, ValueCallback<String> callback) {
        if (mDestroyed) {
            return;
        }
        // A weak reference keeps the posted UI task from holding the WebView alive; validating the
        // name and switching threads happen in BaseBridge.
        BaseBridge.evaluateJavascript(new WeakReference<>(mWebView), jsFunction, data, callback);
    }

    /**
     * 网页能后退时后退
     *
     * @return 是否后退了
     */
    public boolean handleGoBack() {
        // After destroy this returns false, so the caller falls back to its own back handling.
        if (!mDestroyed && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    /**
     * 由承载本控件的容器（Activity 或 KwaiFrameView）设置，closeContainer 时关闭它
     */
    public void setContainer(IContainer container) {
        mContainer = container;
    }

    /**
     * 关闭承载本控件的容器，可在任意线程调用
     */
    public void closeContainer() {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                // mContainer is read when the runnable runs, so a destroy in between leads to the
                // log branch instead.
                if (mContainer != null) {
                    mContainer.onFinish();
                } else {
                    Flog.e(TAG, "closeContainer: no container");
                }
            }
        });
    }

    /**
     * 由标题栏设置其关闭按钮，setCloseButtonVisibility 控制它
     */
    public void setCloseButton(View closeButton) {
        mCloseButton = closeButton;
    }

    public void setCloseButtonVisibility(final int visibility) {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                if (mCloseButton != null) {
                    mCloseButton.setVisibility(visibility);
                }
            }
        });
    }

    /**
     * 销毁 WebView，重复调用无影响
     */
    public void destroy() {
        if (mDestroyed) {
            return;
        }
        // The flag is set before teardown, so calls arriving during or after it bail out at their
        // checks.
        mDestroyed = true;
        mBridges.clear();
        mContainer = null;
        mWebView.stopLoading();
        // Detached first: a WebView must not be destroyed while it is still attached.
        removeView(mWebView);
        mWebView.destroy();
    }

    private void syncCookies(String url) {
        // With no cookies the CookieManager is never touched.
        if (mCookies.isEmpty()) {
            return;
        }
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
            for (Map.Entry<String, String> entry : mCookies.entrySet()) {
                // Each entry is written as "key=value" for the target URL; for example {"token":
                // "abc"} becomes "token=abc".
                cookieManager.setCookie(url, entry.getKey() + "=" + entry.getValue());
            }
            // flush persists the cookies to storage before the load starts.
            cookieManager.flush();
        } catch (Exception e) {
            // Any failure is only logged, and loadUrl still loads the page, just without the
            // cookies.
            Flog.e(TAG, "syncCookies: " + e.getMessage());
        }
    }

    /**
     * @return true 表示是 jsbridge 请求（已处理或无人处理），WebView 不应加载
     */
    private boolean handleBridgeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            // Returning false lets the WebView load the URL normally.
            return false;
        }
        Uri uri = Uri.parse(url);
        // Only an exact "jsbridge" scheme is intercepted; http, https and every other scheme load
        // as usual.
        if (!BRIDGE_SCHEME.equals(uri.getScheme())) {
            return false;
        }
        String name = uri.getAuthority();
        BaseBridge bridge = mBridges.get(name);
        if (bridge != null) {
            Flog.d(TAG, "bridge " + name);
            bridge.executeIFrameJS(this, uri);
            return true;
        }
        Map<String, Object> parameters = mBridgeParameters.get(name);
        if (parameters != null) {
            answerBridgeParameters(uri, parameters);
        } else {
            Flog.e(TAG, "no bridge named " + name);
        }
        // Unmatched jsbridge URLs still return true, so they are never handed to the WebView to
        // load.
        return true;
    }

    private void answerBridgeParameters(Uri uri, Map<String, Object> parameters) {
        JSONObject data = new JSONObject();
        try {
            // Default headers go in first, so registered parameters with the same name win.
            Map<String, String> defaultHeaders = KwaiHttp.ins().getKwaiHttpConfig().getKwaiHttpProxy().getDefaultHeaders();
            if (defaultHeaders != null) {
                for (Map.Entry<String, String> entry : defaultHeaders.entrySet()) {
                    data.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e) {
            Flog.e(TAG, "default headers unavailable: " + e.getMessage());
        }
        try {
            for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                // JSONObject.wrap turns maps, collections and arrays into JSON. A value it cannot
                // convert becomes null, and putting null removes the key, including a default
                // header of the same name.
                data.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
            }
        } catch (Exception e) {
            Flog.e(TAG, "answerBridgeParameters: " + e.getMessage());
        }
        // Without a callback query parameter the name is null and BaseBridge drops the call, so
        // the page gets no answer.
        evaluateJavascript(uri.getQueryParameter("callback"), data, null);
    }

    /**
     * Both shouldOverrideUrlLoading overloads are implemented because older platform versions call
     * only the String one; both route through handleBridgeUrl.
     */
    private class AllinWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleBridgeUrl(request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleBridgeUrl(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mTitleCallback != null) {
                // The title is reported once per finished page load, on every navigation.
                mTitleCallback.onReceiveValue(view.getTitle());
            }
        }
    }
}
