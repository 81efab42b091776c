/*
 * Collects the settings for one styled web page and returns this from every setter, so calls can
 * be chained. BaseStyleableWebView copies the bridges, bridge parameters, cookies and chrome
 * client into its AllinWebView in its constructor. Anything added to those after that point never
 * reaches that web view. The URL and corner radius are read once, when the root view is first
 * requested. The width and height are read again each time layout params are built and each time a
 * notch adjustment is made.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview.configs;

import android.content.pm.ActivityInfo;
import android.view.ViewGroup;

import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.BaseBridge;
import com.teltatra.sdk.allin.base.allinbase.views.webview.container.ContainerType;
import com.teltatra.sdk.allin.base.allinbase.views.webview.observer.ContainerObserver;
import com.teltatra.sdk.allin.base.allinbase.views.webview.proxys.WebChromeClientProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 可样式化网页（IStyleableWebView）的配置：地址、容器类型、屏幕方向、桥、cookie、观察者等。
 * 每个 setter 返回自身以便链式调用。
 */
public class WebViewConfig {

    private String mUrl;
    private String mTag;
    /**
     * Never null: it starts as UNSET, and setContainerType turns a null argument back into UNSET.
     */
    private ContainerType mContainerType = ContainerType.UNSET;
    /**
     * SCREEN_ORIENTATION_BEHIND means "not set": the container leaves the orientation alone.
     */
    private int mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
    private ContainerObserver mContainerObserver;
    private WebChromeClientProxy mWebChromeClient;
    /**
     * Kept in insertion order, and BaseStyleableWebView registers the bridges in that order; the
     * same bridge added twice is kept twice.
     */
    private final List<BaseBridge> mBridges = new ArrayList<>();
    /**
     * Keyed by bridge name, so adding parameters under a name already present replaces the earlier
     * map instead of merging with it.
     */
    private final Map<String, Map<String, Object>> mBridgeParameters = new HashMap<>();
    /**
     * Accumulates across addCookies calls; a later value for the same cookie name overwrites the
     * earlier one.
     */
    private final Map<String, String> mCookies = new HashMap<>();
    /**
     * -1 means no background.
     */
    private int mBackgroundColor = -1;
    /**
     * Off by default. It is kept apart from the colour so the background can be switched off
     * without losing the colour.
     */
    private boolean mBackgroundColorEnabled;
    /**
     * Width and height default to MATCH_PARENT; BaseStyleableWebView adds notch padding only while
     * the matching dimension is still MATCH_PARENT.
     */
    private int mWebViewWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int mWebViewHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    /**
     * Zero by default; BaseStyleableWebView clips the root view to a rounded outline only when
     * this is positive.
     */
    private int mWebViewRoundCorner;

    /**
     * Read only the first time the styled root view is built, so a change after that does not
     * reload the page.
     */
    public WebViewConfig setUrl(String url) {
        this.mUrl = url;
        return this;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * 容器唯一标识，由调用方自己管理
     */
    public WebViewConfig setTag(String tag) {
        this.mTag = tag;
        return this;
    }

    public String getTag() {
        return mTag;
    }

    /**
     * 容器类型，未设置（UNSET）时按 ACTIVITY 打开
     */
    public WebViewConfig setContainerType(ContainerType containerType) {
        this.mContainerType = containerType == null ? ContainerType.UNSET : containerType;
        return this;
    }

    public ContainerType getContainerType() {
        return mContainerType;
    }

    /**
     * 屏幕方向（ActivityInfo.SCREEN_ORIENTATION_*，只针对 Activity 容器）
     */
    public WebViewConfig setScreenOrientation(int screenOrientation) {
        this.mScreenOrientation = screenOrientation;
        return this;
    }

    public int getScreenOrientation() {
        return mScreenOrientation;
    }

    public WebViewConfig setContainerObserver(ContainerObserver containerObserver) {
        this.mContainerObserver = containerObserver;
        return this;
    }

    public ContainerObserver getContainerObserver() {
        return mContainerObserver;
    }

    public WebViewConfig setWebChromeClient(WebChromeClientProxy webChromeClient) {
        this.mWebChromeClient = webChromeClient;
        return this;
    }

    public WebChromeClientProxy getWebChromeClient() {
        return mWebChromeClient;
    }

    /**
     * A null bridge is ignored rather than stored.
     */
    public WebViewConfig addBridge(BaseBridge bridge) {
        if (bridge != null) {
            mBridges.add(bridge);
        }
        return this;
    }

    /**
     * Returns the live list, not a copy, so changes a caller makes to it change this config.
     */
    public List<BaseBridge> getBridges() {
        return mBridges;
    }

    /**
     * 登记由 AllinWebView 直接应答的桥名及参数
     */
    public WebViewConfig addBridgeParameters(String bridgeName, Map<String, Object> parameters) {
        // Both the name and the map must be non-null; otherwise the call is silently ignored.
        if (bridgeName != null && parameters != null) {
            mBridgeParameters.put(bridgeName, parameters);
        }
        return this;
    }

    public Map<String, Map<String, Object>> getBridgeParameters() {
        return mBridgeParameters;
    }

    public WebViewConfig addCookies(Map<String, String> cookies) {
        // putAll merges into the existing cookies; a null map is ignored.
        if (cookies != null) {
            mCookies.putAll(cookies);
        }
        return this;
    }

    public Map<String, String> getCookies() {
        return mCookies;
    }

    /**
     * 容器背景色（例如半透明遮罩），设置后即启用
     */
    public WebViewConfig setBackgroundColor(int backgroundColor) {
        this.mBackgroundColor = backgroundColor;
        // Setting a colour also enables it. A later setBackgroundColorEnabled(false) turns the
        // background off again but keeps the colour.
        this.mBackgroundColorEnabled = true;
        return this;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public WebViewConfig setBackgroundColorEnabled(boolean backgroundColorEnabled) {
        this.mBackgroundColorEnabled = backgroundColorEnabled;
        return this;
    }

    public boolean isBackgroundColorEnabled() {
        return mBackgroundColorEnabled;
    }

    /**
     * 网页区域的宽高（像素），默认铺满；设置后居中显示
     */
    public WebViewConfig setWebViewSize(int width, int height) {
        // Takes pixels or LayoutParams constants such as MATCH_PARENT. For example,
        // setWebViewSize(600, 800) yields a 600x800 box centred in the container, and notch
        // padding is then skipped on both axes.
        this.mWebViewWidth = width;
        this.mWebViewHeight = height;
        return this;
    }

    public int getWebViewWidth() {
        return mWebViewWidth;
    }

    public int getWebViewHeight() {
        return mWebViewHeight;
    }

    /**
     * Radius in pixels, passed to Outline.setRoundRect when the root view is first built.
     */
    public WebViewConfig setWebViewRoundCorner(int radius) {
        this.mWebViewRoundCorner = radius;
        return this;
    }

    public int getWebViewRoundCorner() {
        return mWebViewRoundCorner;
    }
}
