/*
 * Switches for SimpleTitleBarWebView's bar, each setter returning this for chaining. The defaults
 * give a visible, non-covering bar with title, back and close controls.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview.styleable.simple;

/**
 * SimpleTitleBarWebView 标题栏的配置，每个 setter 返回自身以便链式调用。
 */
public class TitleBarConfig {

    private boolean mTitleBarEnabled = true;
    /**
     * Default false: the bar is white and the web view is pushed down below it.
     */
    private boolean mTitleBarCoveringWebView;
    /**
     * Null by default; a null or empty title makes the view show the page's own title instead.
     */
    private String mTitle;
    /**
     * This and the two control switches below are read only when the bar itself is enabled.
     */
    private boolean mTitleVisible = true;
    private boolean mBackButtonEnabled = true;
    /**
     * When enabled, the close control is also registered with AllinWebView as its close button.
     */
    private boolean mCloseButtonEnabled = true;

    /**
     * 是否显示标题栏，默认显示
     */
    public TitleBarConfig setTitleBarEnabled(boolean titleBarEnabled) {
        this.mTitleBarEnabled = titleBarEnabled;
        return this;
    }

    public boolean isTitleBarEnabled() {
        return mTitleBarEnabled;
    }

    /**
     * true：标题栏透明并浮在网页上方；false（默认）：标题栏在网页之上占据自己的高度
     */
    public TitleBarConfig setTitleBarCoveringWebView(boolean titleBarCoveringWebView) {
        this.mTitleBarCoveringWebView = titleBarCoveringWebView;
        return this;
    }

    public boolean isTitleBarCoveringWebView() {
        return mTitleBarCoveringWebView;
    }

    /**
     * 固定标题；为空时显示网页标题
     */
    public TitleBarConfig setTitle(String title) {
        this.mTitle = title;
        return this;
    }

    public String getTitle() {
        return mTitle;
    }

    public TitleBarConfig setTitleVisible(boolean titleVisible) {
        this.mTitleVisible = titleVisible;
        return this;
    }

    public boolean isTitleVisible() {
        return mTitleVisible;
    }

    public TitleBarConfig setBackButtonEnabled(boolean backButtonEnabled) {
        this.mBackButtonEnabled = backButtonEnabled;
        return this;
    }

    public boolean isBackButtonEnabled() {
        return mBackButtonEnabled;
    }

    public TitleBarConfig setCloseButtonEnabled(boolean closeButtonEnabled) {
        this.mCloseButtonEnabled = closeButtonEnabled;
        return this;
    }

    public boolean isCloseButtonEnabled() {
        return mCloseButtonEnabled;
    }
}
