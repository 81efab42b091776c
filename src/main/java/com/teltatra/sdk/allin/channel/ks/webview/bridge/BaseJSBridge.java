/*
 * Defines the contract for handlers of commands that the web page sends to native code: each
 * handler names the command it takes and gets the hosting web view along with the command's URL.
 * It also has hooks for activity results and teardown, which do nothing unless a handler overrides
 * them. Handlers that reply to the page use the static evaluateJavascript helper, which checks the
 * function name and then runs the call on the UI thread.
 */
package com.teltatra.sdk.allin.channel.ks.webview.bridge;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.BaseBridge;
import com.teltatra.sdk.allin.base.allinbase.views.view.KwaiWebView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public abstract class BaseJSBridge {

    /**
     * 注意这里需要实现h5协商的方法，通过command定位拦截什么方法
     *
     * @return 拦截的命令名
     */
    public abstract String getBridgeCommand();

    /**
     * @param view 可以根据需求选择继承KwaiWebView或者WebView
     * @param url  url地址，一般都会携带参数
     */
    public abstract void executeIFrameJS(KwaiWebView view, String url);

    /**
     * Activity/Fragment 中的onActivityResult会返回到这里
     *
     * @param context     上下文
     * @param requestCode 请求code
     * @param resultCode  结果code
     * @param data        返回值
     */
    public void onActivityResult(final WebView webview, final Context context, int requestCode, int resultCode, Intent data) {
        // do nothing
    }

    /**
     * 结束时回调，实现类可在此释放资源，防止资源泄露
     */
    public void onFinish() {
        // do nothing
    }

    /**
     * Calls the page function jsName with value serialized as its only argument, for example "cb"
     * with {"a":1} runs javascript:cb({"a":1}). It returns silently when jsName is null or does
     * not match BaseBridge.JS_FUNCTION_NAME, so only matching names are ever joined into script
     * text. value must be non-null because toString is called on it, while callback may be null.
     */
    public static void evaluateJavascript(final WeakReference<WebView> webView, final String jsName, final JSONObject value, final ValueCallback<String> callback) {
        if (jsName == null || !BaseBridge.JS_FUNCTION_NAME.matcher(jsName).matches()) {
            return;
        }
        // The reference is checked here and again inside the runnable, because the web view can be
        // collected after the task is posted and before it runs.
        if (webView != null && webView.get() != null) {
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    if (webView != null && webView.get() != null) {
                        // evaluateJavascript needs API 19 (KITKAT); older versions load a
                        // javascript: URL instead, and callback is never invoked there.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webView.get().evaluateJavascript("javascript:" + jsName + "(" + value.toString() + ")", callback);
                        } else {
                            webView.get().loadUrl("javascript:" + jsName + "(" + value.toString() + ");");
                        }
                    }

                }
            });
        }
    }
}
