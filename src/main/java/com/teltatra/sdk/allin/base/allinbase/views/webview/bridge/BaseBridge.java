/*
 * Defines the base type for named jsbridge handlers and the one path that calls page JavaScript.
 * Subclasses provide a name and executeIFrameJS, and AllinWebView matches the URL authority to
 * that name. Replies go through evaluateJavascript. It checks the function name against
 * JS_FUNCTION_NAME, then posts the call to the UI thread, where it checks the weakly held WebView
 * again before running it.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview.bridge;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;

import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * H5 与 SDK 交互的桥。页面加载 jsbridge://{@link #getBridgeName()}?callback=xxx&... 时，
 * AllinWebView 把请求交给同名的桥处理，桥通过 {@link #evaluateJavascript} 回调页面的 callback 方法。
 */
public abstract class BaseBridge {

    /**
     * Accepts only a dotted identifier path such as "app.onInfo". A callback name taken from a URL
     * therefore cannot carry any other script text into the call built below. The other bridge
     * bases check their callback names with it too.
     */
    public static final Pattern JS_FUNCTION_NAME =
            Pattern.compile("[\\p{L}_$][\\p{L}\\p{N}_$]*(\\.[\\p{L}_$][\\p{L}\\p{N}_$]*)*");

    /**
     * 注意这里需要实现h5协商的方法，jsbridge://后的名字与之相同时由该桥处理
     *
     * @return 桥名
     */
    public abstract String getBridgeName();

    /**
     * @param allinWebView 发起调用的 AllinWebView
     * @param uri          页面加载的 jsbridge uri，一般都会携带参数（如 callback）
     */
    public abstract void executeIFrameJS(AllinWebView allinWebView, Uri uri);

    public static void evaluateJavascript(AllinWebView allinWebView, String jsName, JSONObject value, ValueCallback<String> callback) {
        // A null view is ignored; otherwise the call continues through a weak reference to its
        // inner WebView.
        if (allinWebView == null) {
            return;
        }
        evaluateJavascript(new WeakReference<>(allinWebView.getWebView()), jsName, value, callback);
    }

    public static void evaluateJavascript(final WeakReference<WebView> webView, final String jsName, final JSONObject value, final ValueCallback<String> callback) {
        // A null or non-matching name drops the call silently, and the callback is never invoked.
        if (jsName == null || !JS_FUNCTION_NAME.matcher(jsName).matches()) {
            return;
        }
        // A missing or already collected WebView also drops the call without invoking the
        // callback.
        if (webView != null && webView.get() != null) {
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the UI thread because the view may have been collected
                    // between posting and running.
                    WebView view = webView.get();
                    if (view != null) {
                        // For jsName "cb" and value {"a":1} the script is javascript:cb({"a":1});
                        // a null value is concatenated as the text null.
                        view.evaluateJavascript("javascript:" + jsName + "(" + value + ")", callback);
                    }
                }
            });
        }
    }
}
