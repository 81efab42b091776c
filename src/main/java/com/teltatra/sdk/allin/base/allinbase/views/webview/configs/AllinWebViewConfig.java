/*
 * Holds the settings for a web page opened by AllinWebViewManager in an activity. Only Builder
 * writes the fields. build returns the builder's own instance, so calls on the builder after build
 * still change that config. The getters return the live lists and maps rather than copies.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview.configs;

import android.view.ViewGroup;

import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.BaseBridge;
import com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces.AddAllinWebViewListener;
import com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces.AllinWebActivityFinishListener;
import com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces.AllinWebActivityOnActivityResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 以 Activity 打开的网页配置，用 {@link Builder} 创建，交给 AllinWebViewManager.openWebView。
 * <p>
 * 固定标题栏（默认开启）在网页上方，显示标题、关闭按钮，可选返回按钮；浮动标题栏透明地浮在网页上，
 * 返回、关闭按钮和标题都可单独开关。两者都开启时使用固定标题栏。
 */
public class AllinWebViewConfig {

    private String url;
    private String title;
    /**
     * Off by default; it takes effect only when fixedTitleBarEnabled is false.
     */
    private boolean floatingTitleBarEnabled;
    private boolean fixedTitleBarEnabled = true;
    private boolean floatTitleCloseBtnEnabled;
    private boolean floatTitleBackBtnEnabled;
    private boolean fixedTitleBackBtnEnabled;
    /**
     * True by default; only hideFloatTitle changes it.
     */
    private boolean floatTitleVisible = true;
    /**
     * Radius in pixels; 0 by default.
     */
    private int webViewRoundCorner;
    /**
     * Both sizes default to MATCH_PARENT (-1). Changing either one makes AllinWebViewManager
     * centre the page over a dimmed background.
     */
    private int webViewWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int webViewHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    private AllinWebActivityFinishListener finishListener;
    private AddAllinWebViewListener addAllinWebViewListener;
    private AllinWebActivityOnActivityResultListener onActivityResultListener;
    /**
     * Kept in insertion order, which is the order AllinWebViewManager adds them. The same bridge
     * may appear more than once.
     */
    private final List<BaseBridge> bridges = new ArrayList<>();
    /**
     * A repeated bridge name replaces the earlier parameters.
     */
    private final Map<String, Map<String, Object>> bridgeParameters = new HashMap<>();
    /**
     * Merged across addCookie calls, and a repeated key keeps the latest value.
     */
    private final Map<String, String> cookies = new HashMap<>();

    private AllinWebViewConfig() {
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFloatingTitleBarEnabled() {
        return floatingTitleBarEnabled;
    }

    public boolean isFixedTitleBarEnabled() {
        return fixedTitleBarEnabled;
    }

    public boolean isFloatTitleCloseBtnEnabled() {
        return floatTitleCloseBtnEnabled;
    }

    public boolean isFloatTitleBackBtnEnabled() {
        return floatTitleBackBtnEnabled;
    }

    public boolean isFixedTitleBackBtnEnabled() {
        return fixedTitleBackBtnEnabled;
    }

    public boolean isFloatTitleVisible() {
        return floatTitleVisible;
    }

    public int getWebViewRoundCorner() {
        return webViewRoundCorner;
    }

    /**
     * @return 网页宽度（像素），-1 表示铺满
     */
    public int getWebViewWidth() {
        return webViewWidth;
    }

    /**
     * @return 网页高度（像素），-1 表示铺满
     */
    public int getWebViewHeight() {
        return webViewHeight;
    }

    public AllinWebActivityFinishListener getAllinWebActivityFinishListener() {
        return finishListener;
    }

    public AddAllinWebViewListener getAddAllinWebViewListener() {
        return addAllinWebViewListener;
    }

    public AllinWebActivityOnActivityResultListener getAllinWebActivityOnActivityResultListener() {
        return onActivityResultListener;
    }

    public List<BaseBridge> getBridges() {
        return bridges;
    }

    public Map<String, Map<String, Object>> getBridgeParameters() {
        return bridgeParameters;
    }

    public Map<String, String> getCookies() {
        return cookies;
    }

    public static class Builder {

        private final AllinWebViewConfig config = new AllinWebViewConfig();

        public Builder() {
        }

        public Builder setUrl(String url) {
            config.url = url;
            return this;
        }

        public Builder setTitle(String title) {
            config.title = title;
            return this;
        }

        public Builder setFloatingTitleBarEnabled(boolean enabled) {
            config.floatingTitleBarEnabled = enabled;
            return this;
        }

        public Builder setFixedTitleBarEnabled(boolean enabled) {
            config.fixedTitleBarEnabled = enabled;
            return this;
        }

        public Builder setFloatTitleCloseBtnEnabled(boolean enabled) {
            config.floatTitleCloseBtnEnabled = enabled;
            return this;
        }

        public Builder setFloatTitleBackBtnEnabled(boolean enabled) {
            config.floatTitleBackBtnEnabled = enabled;
            return this;
        }

        public Builder setFixedTitleBackBtnEnabled(boolean enabled) {
            config.fixedTitleBackBtnEnabled = enabled;
            return this;
        }

        /**
         * 浮动标题栏不显示标题文字（只保留按钮）
         */
        public Builder hideFloatTitle() {
            config.floatTitleVisible = false;
            return this;
        }

        public Builder setWebViewRoundCorner(int radiusPx) {
            config.webViewRoundCorner = radiusPx;
            return this;
        }

        /**
         * 网页窗口的宽高（像素），居中显示，周围为半透明遮罩
         */
        public Builder setWebViewSize(int widthPx, int heightPx) {
            // Values are stored as given, with no check.
            config.webViewWidth = widthPx;
            config.webViewHeight = heightPx;
            return this;
        }

        public Builder setAllinWebActivityFinishListener(AllinWebActivityFinishListener listener) {
            config.finishListener = listener;
            return this;
        }

        public Builder setAddAllinWebViewListener(AddAllinWebViewListener listener) {
            config.addAllinWebViewListener = listener;
            return this;
        }

        public Builder setAllinWebActivityOnActivityResultListener(AllinWebActivityOnActivityResultListener listener) {
            config.onActivityResultListener = listener;
            return this;
        }

        public Builder addBridge(BaseBridge bridge) {
            // A null bridge is skipped, so the list never holds null.
            if (bridge != null) {
                config.bridges.add(bridge);
            }
            return this;
        }

        public Builder addBridgeParameters(String bridgeName, Map<String, Object> parameters) {
            // A call with a null name or null map is ignored.
            if (bridgeName != null && parameters != null) {
                config.bridgeParameters.put(bridgeName, parameters);
            }
            return this;
        }

        public Builder addCookie(Map<String, String> cookies) {
            if (cookies != null) {
                // Copies the entries, so later changes to the caller's map do not affect the
                // config.
                config.cookies.putAll(cookies);
            }
            return this;
        }

        public AllinWebViewConfig build() {
            return config;
        }
    }
}
