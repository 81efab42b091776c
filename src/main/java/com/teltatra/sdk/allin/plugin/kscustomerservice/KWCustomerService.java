/*
 * Opens customer-service, feedback and VIP web pages over the app's most recent activity, and asks
 * a server whether there is new feedback. Callers get the singleton, call an init overload to
 * store the listener, then open pages. The config overload also hands the context and config to
 * CustomerApiProxy. Page URLs are read lazily from the listener's JSON config and cached. Before
 * the service or feedback page opens, a background thread fetches passport fields into
 * WebCookieManager; the UI thread then builds the web view with cookies merged from
 * WebCookieManager's defaults and the caller's values. Feedback results go back through the static
 * listener.
 */
package com.teltatra.sdk.allin.plugin.kscustomerservice;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiOKHttpManager;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebViewManager;
import com.teltatra.sdk.allin.base.allinbase.views.webview.configs.WebViewConfig;
import com.teltatra.sdk.allin.base.allinbase.views.webview.container.ContainerType;
import com.teltatra.sdk.allin.base.allinbase.views.webview.proxys.ContainerObserverProxy;
import com.teltatra.sdk.allin.base.allinbase.views.webview.proxys.WebChromeClientProxy;
import com.teltatra.sdk.allin.base.allinbase.views.webview.styleable.simple.SimpleTitleBarWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.styleable.simple.TitleBarConfig;
import com.teltatra.sdk.allin.plugin.customerservice.CustomerApiProxy;
import com.teltatra.sdk.allin.plugin.customerservice.CustomerInitConfig;
import com.teltatra.sdk.allin.plugin.customerservice.ICustomerService;
import com.teltatra.sdk.allin.plugin.customerservice.IServiceListener;
import com.teltatra.sdk.allin.plugin.kscustomerservice.model.PassportInfo;
import com.teltatra.sdk.allin.plugin.kscustomerservice.util.FilePicker;
import com.teltatra.sdk.allin.plugin.kscustomerservice.webview.VipCustomerServerWebView;
import com.teltatra.sdk.allin.plugin.kscustomerservice.webview.WebCookieManager;
import com.teltatra.sdk.allin.plugin.kscustomerservice.webview.bridges.CustomFeedbackBridge;
import com.teltatra.sdk.allin.plugin.kscustomerservice.webview.bridges.FeedBackLogBridge;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KWCustomerService implements ICustomerService {

    public static final String TAG = "KsCustomerService";
    /**
     * Volatile is needed for the double-checked locking in getInstance, so no thread can see a
     * reference to a partly built instance.
     */
    private static volatile KWCustomerService instance;
    /**
     * Static, so it is shared by every caller and replaced by each init call.
     * getConfigAsJsonObject and the feedback callbacks read it; the feedback callbacks call it
     * without a null check, so init must run before registerFeedBack.
     */
    private static IServiceListener serviceListener;
    private final static String BIZ_NAME_VIP = "vip_customer_service";

    /**
     * An empty string means the URL is not loaded yet. The getters re-read the config on each call
     * until a non-empty value is cached.
     */
    private String customerServiceUrl = "";
    private String customerFeedbackUrl = "";

    /**
     * The outer null check skips the lock once the instance exists. The inner check stops two
     * threads that both passed the outer check from creating two instances.
     */
    public static KWCustomerService getInstance() {
        if (instance == null) {
            synchronized (KWCustomerService.class) {
                if (instance == null) {
                    instance = new KWCustomerService();
                }
            }
        }
        return instance;
    }

    /**
     * This overload only stores the listener and leaves CustomerApiProxy as it is, unlike the
     * CustomerInitConfig overload below.
     */
    @Override
    public void init(Application application, String config, IServiceListener listener) {
        serviceListener = listener;
    }

    @Override
    public void init(Application application, CustomerInitConfig config, IServiceListener listener) {
        CustomerApiProxy.setContext(application);
        CustomerApiProxy.setInitConfig(config);
        serviceListener = listener;
    }

    public IServiceListener getServiceListener() {
        return serviceListener;
    }

    @Override
    public void resetUserInfo() {
    }

    @Override
    public void updateUserInfo(String gameId, String serverId, String roleName) {
    }

    @Override
    public boolean isSupportCustomServicePage() {
        // Calling the getter here also loads and caches the URL from the config on first use.
        return !TextUtils.isEmpty(getCustomServiceUrl());
    }

    /**
     * Returns true as soon as a URL exists. The page opens later, after the passport request, so
     * true does not mean the page was shown.
     */
    @Override
    public boolean showCustomServicePage(JSONObject cookies) {
        String url = getCustomServiceUrl();
        if (TextUtils.isEmpty(url)) {
            Flog.e(TAG, "failed to showCustomServicePage, url cannot be empty");
            return false;
        }

        // The caller's cookies must sit under a "cookies" key. For example,
        // {"cookies":{"lang":"en"}} yields {"lang":"en"}. A null argument, a missing key or a
        // non-object value yields an empty object.
        JSONObject cookiesJSON = cookies != null ? cookies.optJSONObject("cookies") : new JSONObject();
        if (cookiesJSON == null) {
            cookiesJSON = new JSONObject();
        }
        // A separate final copy is needed so the anonymous Runnable can capture it, because
        // cookiesJSON is reassigned above.
        JSONObject finalCookiesJSON = cookiesJSON;
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // This is a blocking network call, so it runs on a worker thread. The page opens
                // only after it returns, so the passport info is already in WebCookieManager when
                // the page's cookies are gathered.
                requestPassportInfo();
                // Android requires web views to be created and attached on the UI thread, so
                // opening the page is moved back there.
                ThreadUtil.executeUI(new Runnable() {
                    @Override
                    public void run() {
                        openCustomerServerActivity(url, finalCookiesJSON);
                    }
                });
            }
        });

        return true;
    }

    /**
     * Starts from WebCookieManager's default cookies and overlays the caller's keys, so a caller
     * key replaces a default of the same name. For example, defaults {a:1} and caller {a:2,b:3}
     * give {a:2,b:3}. optString turns non-string values into their text form.
     */
    private HashMap<String, String> getCustomServiceCookies(JSONObject cookies) {
        HashMap<String, String> cookiesMap = WebCookieManager.getInstance().getDefaultWebCookie();
        if (cookies == null || cookies.length() == 0) {
            return cookiesMap;
        }
        Iterator<String> keys = cookies.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            cookiesMap.put(key, cookies.optString(key));
        }
        return cookiesMap;
    }

    /**
     * Follows the same flow as showCustomServicePage. Only the URL source and the log message
     * differ; the page gets the same bridges and cookies.
     */
    @Override
    public boolean showCustomerFeedbackPage(JSONObject cookies) {
        String url = getCustomFeedbackUrl();
        if (TextUtils.isEmpty(url)) {
            Flog.e(TAG, "failed to showCustomerFeedbackPage, url cannot be empty");
            return false;
        }

        JSONObject cookiesJSON = cookies != null ? cookies.optJSONObject("cookies") : new JSONObject();
        if (cookiesJSON == null) {
            cookiesJSON = new JSONObject();
        }
        JSONObject finalCookiesJSON = cookiesJSON;
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                requestPassportInfo();
                ThreadUtil.executeUI(new Runnable() {
                    @Override
                    public void run() {
                        openCustomerServerActivity(url, finalCookiesJSON);
                    }
                });
            }
        });

        return true;
    }

    /**
     * Builds a portrait web view on the last activity known to ActivityLifeCycleManager. Image
     * picking works only because the two overrides pair up: the chrome client starts FilePicker,
     * and the container observer forwards the activity result back to it.
     */
    private void openCustomerServerActivity(String url, JSONObject cookies) {
        WebViewConfig webViewConfig = new WebViewConfig()
                .setUrl(url)
                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .setContainerObserver(new ContainerObserverProxy() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        FilePicker.ins().onActivityResult(requestCode, resultCode, data);
                    }
                })
                .setWebChromeClient(new WebChromeClientProxy() {
                    @Override
                    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                                     WebChromeClient.FileChooserParams fileChooserParams) {
                        Activity activity = ActivityLifeCycleManager.ins().getLastActivity();
                        FilePicker.ins().showImagePickerV5(activity, filePathCallback);
                        // Returning true tells the WebView that the file chooser was handled and
                        // filePathCallback will be answered, as WebChromeClient requires.
                        return true;
                    }
                })
                .addBridge(new CustomFeedbackBridge())
                .addBridge(new FeedBackLogBridge())
                .addCookies(getCustomServiceCookies(cookies));
        TitleBarConfig titleBarConfig = new TitleBarConfig().setTitleBarCoveringWebView(false);

        Activity currentActivity = ActivityLifeCycleManager.ins().getLastActivity();
        SimpleTitleBarWebView webView = new SimpleTitleBarWebView(currentActivity, webViewConfig, titleBarConfig);
        AllinWebViewManager.getInstance().openWebView(currentActivity, webView);
    }

    @Override
    public Object event(String code, Object... args) {
        switch (code) {
            case "getEnv":
                return "1";
            case "getUrl":
                return getCustomServiceUrl();
        }
        return "";
    }

    /**
     * Silently does nothing without a game id. Otherwise it sends an asynchronous request. Every
     * reported outcome uses code 1; success and failure differ only in the message and the has_new
     * flag.
     */
    public void registerFeedBack() {
        String gameId = CustomerApiProxy.getGameId();
        if (TextUtils.isEmpty(gameId)) {
            return;
        }
        // The query carries only the app id. The game identity goes in the game_id and game_token
        // headers of a client built for this one request.
        String url = CustomerApiProxy.getHost() + "/feedback/has-new?app_id=" + CustomerApiProxy.getAppId();
        Request request = new Request.Builder().url(url).build();
        Map<String, String> headers = new HashMap<>();
        String gameToken = CustomerApiProxy.getGameToken();
        headers.put("game_id", gameId);
        headers.put("game_token", gameToken);
        OkHttpClient okHttpClient = KwaiOKHttpManager.ins().createOKHttpClient(headers);

        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String failMsg = "获取反馈新消息异常";
                Flog.e(TAG, failMsg + ":" + e.getMessage());
                // OkHttp runs enqueue callbacks on a background thread, so the listener is called
                // off the UI thread here and in onResponse.
                serviceListener.OnResult(1, failMsg, getCallbackObj(false));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null && response.isSuccessful()) {
                    String body = response.body().string();
                    if (!TextUtils.isEmpty(body)) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            // The server marks success with result equal to 1. A missing has_new
                            // field becomes false through optBoolean.
                            if (jsonObject.optInt("result") == 1) {
                                boolean hasNew = jsonObject.optBoolean("has_new");
                                String successMsg = "获取是否有新通知成功";
                                Flog.e(TAG, successMsg + ":hasNew:" + hasNew);
                                serviceListener.OnResult(1, successMsg, getCallbackObj(hasNew));

                            } else {
                                String failMsg = "获取是否有新通知失败";
                                serviceListener.OnResult(1, failMsg, getCallbackObj(false));
                            }
                        } catch (JSONException e) {
                            String exceptionMsg = "解析数据异常";
                            serviceListener.OnResult(1, exceptionMsg, getCallbackObj(false));
                        }
                    } else {
                        String failMsg = "body为null";
                        serviceListener.OnResult(1, failMsg, getCallbackObj(false));
                    }
                } else if (response != null) {
                    // On this path the body is never read, so closing the response releases the
                    // connection.
                    response.close();
                    String failMsg = "获取是否有新通知失败";
                    serviceListener.OnResult(1, failMsg, getCallbackObj(false));
                    Flog.e(TAG, failMsg + ":" + response.code() + " " + response.message());
                }
            }
        });

    }

    /**
     * Wraps the flag as {"has_new": true|false}. This is the payload of every feedback result sent
     * to the listener.
     */
    private JSONObject getCallbackObj(boolean hasNew) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("has_new", hasNew);
        } catch (JSONException e) {
            Flog.d(TAG, "数据解析异常");
        }
        return jsonObject;
    }

    /**
     * Runs synchronously, so it must stay off the main thread, where Android forbids network
     * calls. It first clears WebCookieManager so old passport data cannot linger. Every path,
     * including failures and exceptions, then stores a PassportInfo, which is empty unless parsing
     * succeeds.
     */
    private void requestPassportInfo() {
        WebCookieManager.getInstance().clear();

        String host = CustomerApiProxy.getHost();
        String gameId = CustomerApiProxy.getGameId();
        String gameToken = CustomerApiProxy.getGameToken();
        String appId = CustomerApiProxy.getAppId();
        String uid = CustomerApiProxy.getUserId();
        // Built as host + "/passport/token?app_id=" + appId + "&game_uid=" + uid, with no encoding
        // of the values.
        String url = host + "/passport/token?app_id=" + appId + "&game_uid=" + uid;
        Flog.d(TAG, "requestPassportInfo: host = " + host + ", gameId = " + gameId + ", appId = " + appId + ", uid = " + uid);
        PassportInfo passportInfo = new PassportInfo();
        Request.Builder builder = KwaiOKHttpManager.getDefaultRequestBuild()
                .get()
                .url(url);
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("game_token", gameToken);
            headers.put("game_id", gameId);
            OkHttpClient okHttpClient = KwaiOKHttpManager.ins().createOKHttpClient(headers);

            Call call = okHttpClient.newCall(builder.build());
            Response response = call.execute();

            // A non-success HTTP status stores the empty PassportInfo and closes the response,
            // since its body is never read.
            if (response == null || !response.isSuccessful()) {
                if (response != null) {
                    response.close();
                }
                WebCookieManager.getInstance().setPassportInfo(passportInfo);
                return;
            }
            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                WebCookieManager.getInstance().setPassportInfo(passportInfo);
                return;
            }
            String content = responseBody.string();
            if (TextUtils.isEmpty(content)) {
                WebCookieManager.getInstance().setPassportInfo(passportInfo);
                return;
            }
            // A malformed body throws JSONException before any setter runs, so the catch below
            // still stores an empty PassportInfo. Fields missing from the JSON become empty
            // strings through optString.
            JSONObject jsonObject = new JSONObject(content);
            passportInfo.setServiceToken(jsonObject.optString("service_token"));
            passportInfo.setSid(jsonObject.optString("sid"));
            passportInfo.setUserId(jsonObject.optString("uid"));
            passportInfo.setSsecurity(jsonObject.optString("ssecurity"));

        } catch (Exception e) {
            Flog.e(TAG, Log.getStackTraceString(e));
        }
        WebCookieManager.getInstance().setPassportInfo(passportInfo);
    }

    /**
     * Unlike the other pages, this one fetches no passport and adds no cookies or bridges. It
     * loads the given URL as-is in a full-screen dialog without a title bar.
     */
    @Override
    public void showVipCustomServiceApi(String url) {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                WebViewConfig webViewConfig = new WebViewConfig()
                        // 设置您容器唯一标识，以便进行自己的管理
                        .setTag(BIZ_NAME_VIP)
                        // 设置容器的类型
                        .setContainerType(ContainerType.DIALOG_FULL_SCREEN)
                        // 加载网页的地址
                        .setUrl(url)
                        // 设置屏幕方向(只针对Activity)
                        .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
                TitleBarConfig titleBarConfig = new TitleBarConfig().setTitleBarEnabled(false);

                Activity currentActivity = ActivityLifeCycleManager.ins().getLastActivity();
                VipCustomerServerWebView webView = new VipCustomerServerWebView(currentActivity, webViewConfig, titleBarConfig);
                AllinWebViewManager.getInstance().openWebView(currentActivity, webView);
            }
        });
    }

    /**
     * Once a non-empty value is read it is cached for the life of the singleton. An absent or
     * empty config entry leaves the field empty, so the config is read again on the next call.
     */
    private String getCustomServiceUrl() {
        if (TextUtils.isEmpty(customerServiceUrl)) {
            JSONObject jsonObject = getConfigAsJsonObject();
            if (jsonObject != null) {
                customerServiceUrl = jsonObject.optString("customer_service_url");
            } else {
                Flog.e(TAG, "configAsJsonObject is null");
            }
        }
        return customerServiceUrl;
    }

    /**
     * Uses the same lazy caching as getCustomServiceUrl, keyed on "customer_feedback_url".
     */
    private String getCustomFeedbackUrl() {
        if (TextUtils.isEmpty(customerFeedbackUrl)) {
            JSONObject jsonObject = getConfigAsJsonObject();
            if (jsonObject != null) {
                customerFeedbackUrl = jsonObject.optString("customer_feedback_url");
            } else {
                Flog.e(TAG, "configAsJsonObject is null");
            }
        }
        return customerFeedbackUrl;
    }

    private static JSONObject getConfigAsJsonObject() {
        // Without a listener (before init) there is no config. onGetConfig is called twice here, and
        // config text that is not valid JSON is logged and treated as no config.
        if (serviceListener == null || TextUtils.isEmpty(serviceListener.onGetConfig())) {
            return null;
        }
        try {
            return new JSONObject(serviceListener.onGetConfig());
        } catch (Exception e) {
            Flog.e(TAG, e.getMessage());
        }
        return null;
    }
}
