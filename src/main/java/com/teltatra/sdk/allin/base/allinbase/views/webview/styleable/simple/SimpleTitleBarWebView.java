/*
 * Supplies BaseStyleableWebView's root layout: a FrameLayout holding the AllinWebView and, if
 * TitleBarConfig enables it, a 48dp bar with an optional title, back control and close control. In
 * covering mode the bar is transparent and the web view fills the whole frame underneath it.
 * Otherwise the bar is white and the web view gets a top margin equal to the bar height. Back and
 * close call the base class's goBack and close, which route to the injected container.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview.styleable.simple;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.configs.WebViewConfig;
import com.teltatra.sdk.allin.base.allinbase.views.webview.styleable.base.BaseStyleableWebView;

/**
 * 带简单标题栏（返回、标题、关闭）的网页。标题栏可浮在网页上（透明）或占据网页上方的一行，
 * 也可关闭。返回按钮交给容器后退，关闭按钮关闭容器；关闭按钮也受 AllinWebView.setCloseButtonVisibility 控制。
 */
public class SimpleTitleBarWebView extends BaseStyleableWebView {

    /**
     * Used for the bar height, the width of each side control and the title's side margins.
     */
    private static final int TITLE_BAR_HEIGHT_DP = 48;

    protected final TitleBarConfig mTitleBarConfig;
    private TextView mTitleView;

    public SimpleTitleBarWebView(Activity activity, WebViewConfig webViewConfig, TitleBarConfig titleBarConfig) {
        super(activity, webViewConfig);
        // A null config falls back to defaults: bar shown, not covering, with title, back and
        // close.
        mTitleBarConfig = titleBarConfig != null ? titleBarConfig : new TitleBarConfig();
    }

    @Override
    protected View onCreateStyledRootView(AllinWebView allinWebView) {
        FrameLayout root = new FrameLayout(mActivity);
        // With the bar disabled only the web view is added, so mTitleView stays null and no close
        // control is registered.
        if (!mTitleBarConfig.isTitleBarEnabled()) {
            root.addView(allinWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            return root;
        }
        // For example, at density 2.0 this is 96 px.
        int barHeight = dp(TITLE_BAR_HEIGHT_DP);
        boolean covering = mTitleBarConfig.isTitleBarCoveringWebView();
        FrameLayout.LayoutParams webParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The web view is added before the bar, so the FrameLayout draws the bar on top of it.
        webParams.topMargin = covering ? 0 : barHeight;
        root.addView(allinWebView, webParams);
        root.addView(createTitleBar(allinWebView, covering), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, barHeight, Gravity.TOP));
        return root;
    }

    private View createTitleBar(AllinWebView allinWebView, boolean covering) {
        FrameLayout bar = new FrameLayout(mActivity);
        bar.setBackgroundColor(covering ? Color.TRANSPARENT : Color.WHITE);

        if (mTitleBarConfig.isTitleVisible()) {
            mTitleView = createText("", 17);
            mTitleView.setSingleLine(true);
            mTitleView.setEllipsize(TextUtils.TruncateAt.END);
            FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            // Side margins as wide as the controls keep a long title from running under back or
            // close; it is centred and cut off at the end.
            titleParams.leftMargin = dp(TITLE_BAR_HEIGHT_DP);
            titleParams.rightMargin = dp(TITLE_BAR_HEIGHT_DP);
            bar.addView(mTitleView, titleParams);
            if (!TextUtils.isEmpty(mTitleBarConfig.getTitle())) {
                mTitleView.setText(mTitleBarConfig.getTitle());
            } else {
                // Without a fixed title the page's own title is shown.
                allinWebView.setOnReceivedTitleCallback(new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String title) {
                        // Each title the page reports replaces the text; this path is taken only
                        // when no fixed title was configured.
                        mTitleView.setText(title);
                    }
                });
            }
        }
        if (mTitleBarConfig.isBackButtonEnabled()) {
            TextView back = createText("\u2039", 28);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
            // Gravity.START and END follow layout direction, so in a right-to-left layout back
            // sits on the right.
            bar.addView(back, new FrameLayout.LayoutParams(dp(TITLE_BAR_HEIGHT_DP), FrameLayout.LayoutParams.MATCH_PARENT, Gravity.START));
        }
        if (mTitleBarConfig.isCloseButtonEnabled()) {
            TextView close = createText("\u2715", 20);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
            bar.addView(close, new FrameLayout.LayoutParams(dp(TITLE_BAR_HEIGHT_DP), FrameLayout.LayoutParams.MATCH_PARENT, Gravity.END));
            // Registering the control lets AllinWebView show or hide it later.
            allinWebView.setCloseButton(close);
        }
        return bar;
    }

    private TextView createText(String text, int sizeSp) {
        TextView textView = new TextView(mActivity);
        textView.setText(text);
        // The same dark text colour is used for every control, whether or not the bar is covering.
        textView.setTextColor(Color.parseColor("#222222"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    private int dp(int value) {
        // Adding 0.5f rounds to the nearest pixel; for example, 48 at density 1.33 gives 63.84 +
        // 0.5, truncated to 64.
        return (int) (value * mActivity.getResources().getDisplayMetrics().density + 0.5f);
    }
}
