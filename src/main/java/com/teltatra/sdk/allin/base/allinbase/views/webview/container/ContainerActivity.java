/*
 * Shows a styleable web view inside a full-screen activity; the web view is looked up by an ID
 * taken from the launching intent. onCreate first loads the web view, its config and its observer
 * proxy, then applies the configured orientation, then wraps the styled root view in a new
 * FrameLayout and installs the keyboard resize helper. Activity results, permission results,
 * configuration changes, keyboard changes and destruction are forwarded to the observer proxy.
 * Back tries the proxy first, then the web view's history, then finishes. finish destroys the web
 * view and removes the styleable web view from the manager under the same ID.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview.container;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.teltatra.sdk.allin.base.allinbase.entity.NotchProperty;
import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameView;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameViewManager;
import com.teltatra.sdk.allin.base.allinbase.views.view.AllinFullScreenActivity;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebViewManager;
import com.teltatra.sdk.allin.base.allinbase.views.webview.configs.WebViewConfig;
import com.teltatra.sdk.allin.base.allinbase.views.webview.proxys.ContainerObserverProxy;
import com.teltatra.sdk.allin.base.allinbase.views.webview.styleable.base.BaseStyleableWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.styleable.base.IStyleableWebView;

public class ContainerActivity
        extends AllinFullScreenActivity
        implements IContainer {

    private static final String TAG = "ContainerActivity";
    /**
     * Intent extra key whose value is the ID used to fetch the styleable web view from
     * AllinWebViewManager and later to remove it.
     */
    public static final String STYLED_WEBVIEW_ID = "styled_webview_id";

    private String mStyleableWebViewId;
    private AllinWebView mAllinWebView;
    private WebViewConfig mWebViewConfig;
    private IStyleableWebView mStyleableWebView;
    private ContainerObserverProxy mContainerObserverProxy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initParams must come first because setupOrientation and setContentView read the fields
        // it sets. When it finishes the activity early, those fields stay null and the later steps
        // skip their work.
        initParams();
        setupOrientation();
        super.onCreate(savedInstanceState);
        setContentView();
    }

    @Override
    public void onAdapterNotchScreenForPortrait(NotchProperty notchProperty) {
        // Notch callbacks reach only BaseStyleableWebView instances; any other IStyleableWebView
        // ignores them.
        if (mStyleableWebView instanceof BaseStyleableWebView) {
            ((BaseStyleableWebView) mStyleableWebView).onAdapterNotchScreenForPortrait(notchProperty);
        }
    }

    @Override
    public void onAdapterNotchScreenForLandscape(NotchProperty notchProperty) {
        if (mStyleableWebView instanceof BaseStyleableWebView) {
            ((BaseStyleableWebView) mStyleableWebView).onAdapterNotchScreenForLandscape(notchProperty);
        }
    }

    private void fixAndroidBug5497() {
        // Forwards each keyboard show or hide reported by the resize helper to the observer proxy,
        // if one was obtained.
        AndroidBug5497Workaround.assistActivity(this, new AndroidBug5497Workaround.KeyBoardVisibleListener() {
            @Override
            public void onChange(boolean visible) {
                if (mContainerObserverProxy != null) {
                    mContainerObserverProxy.onKeyBoardStatusChange(visible);
                }
            }
        });

    }

    private void initParams() {
        Bundle bundle = getIntent().getExtras();
        // With no extras there is no ID to look up, so the activity finishes and every web view
        // field stays null.
        if (bundle == null) {
            Flog.d(TAG, "bundle cannot be null for ContainerActivity");
            finish();
            return;
        }
        mStyleableWebViewId = bundle.getString(STYLED_WEBVIEW_ID);
        mStyleableWebView = AllinWebViewManager.getInstance().getStyleableWebView(mStyleableWebViewId);
        if (mStyleableWebView == null) {
            Flog.d(TAG, "mStyleableWebView not found for StyleableWebViewId: " + mStyleableWebViewId);
            finish();
            return;
        }
        // These three references come from the same styleable web view and are reused by all later
        // callbacks.
        mAllinWebView = mStyleableWebView.getAllinWebView();
        mWebViewConfig = mStyleableWebView.getWebViewConfig();
        mContainerObserverProxy = mStyleableWebView.getContainerObserverProxy();
    }

    private void setupOrientation() {
        // The requested orientation is not set on Android O.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            if (mWebViewConfig != null) {
                int orientation = mWebViewConfig.getScreenOrientation();
                // SCREEN_ORIENTATION_BEHIND is treated as "leave the orientation alone", so no
                // request is made for it.
                if (orientation != ActivityInfo.SCREEN_ORIENTATION_BEHIND) {
                    Flog.d(TAG, "setRequestedOrientation: " + orientation);
                    setRequestedOrientation(orientation);
                }
            } else {
                Flog.d(TAG, "mWebViewConfig is null");
            }
        } else {
            Flog.d(TAG, "Cannot set requestedOrientation on Android O for fullscreen activity");
        }
    }

    private void setContentView() {
        // initParams already finished the activity when there is nothing to show
        if (mStyleableWebView == null || mWebViewConfig == null) {
            return;
        }
        // Order matters here. The resize helper reads the first child of the content frame, so the
        // content view must be set before it runs. The delegate receives this container only after
        // its view is in place.
        setContentView(wrappedContentView());
        fixAndroidBug5497();
        if (mStyleableWebView instanceof IContainerDelegate) {
            ((IContainerDelegate) mStyleableWebView).inject(this);
        }
    }

    private View wrappedContentView() {
        FrameLayout root = new FrameLayout(this);
        // -1 marks "no background color"; in that case the root FrameLayout gets no background.
        if (mWebViewConfig.getBackgroundColor() != -1) {
            root.setBackgroundColor(mWebViewConfig.getBackgroundColor());
        }
        root.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        View styledRootView = mStyleableWebView.getStyledRootView();
        // A view can have only one parent, so the styled root view is detached from any earlier
        // parent before it is added here; otherwise addView would throw.
        ViewParent viewParent = styledRootView.getParent();
        if (viewParent instanceof ViewGroup) {
            ((ViewGroup) viewParent).removeView(styledRootView);
        }

        root.addView(styledRootView, mStyleableWebView.getWebViewLayoutParams());

        return root;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Flog.d(TAG, "onActivityResult");
        if (mContainerObserverProxy != null) {
            mContainerObserverProxy.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        Flog.d(TAG, "onDestroy");
        // finish may already have destroyed and cleared the web view, so the null check prevents a
        // second destroy. The proxy is told about destruction only after super.onDestroy.
        if (mAllinWebView != null) {
            mAllinWebView.destroy();
            mAllinWebView = null;
        }
        super.onDestroy();
        if (mContainerObserverProxy != null) {
            mContainerObserverProxy.onContainerDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        Flog.d(TAG, "onBackPressed");
        // If the topmost visible frame view belongs to this activity and this activity is the most
        // recent one, back closes that view instead of the web content.
        KwaiFrameView topView = KwaiFrameViewManager.getInstance().getTopVisibleView();
        if (topView != null) {
            Activity attachActivity = topView.getActivity();
            Activity lastActivity = ActivityLifeCycleManager.ins().getLastActivity();
            if (attachActivity instanceof ContainerActivity && attachActivity == lastActivity) {
                topView.finish();
                return;
            }
        }

        // Same order as the title bar's back: the observer may consume it, then the web history.
        goBack();
    }

    /**
     * Each step may consume the back press. The proxy goes first, then the web view's own history;
     * the activity finishes only when neither handles it.
     */
    private void goBack() {
        Flog.d(TAG, "goBack");
        if (mContainerObserverProxy != null && mContainerObserverProxy.onBackPressed(mAllinWebView)) {
            return;
        }
        if (mAllinWebView != null && mAllinWebView.handleGoBack()) {
            return;
        }
        finish();
    }

    @Override
    public void finish() {
        Flog.d(TAG, "finish");
        // The proxy is notified before the web view is destroyed, so it still sees a live web
        // view.
        if (mContainerObserverProxy != null) {
            mContainerObserverProxy.onFinish();
        }
        if (mAllinWebView != null) {
            mAllinWebView.destroy();
            mAllinWebView = null;
        }

        // The manager entry is removed using whatever ID was read, even when the lookup in
        // initParams failed.
        AllinWebViewManager.getInstance().removeStyleableWebView(mStyleableWebViewId);
        super.finish();
    }

    /**
     * Container callbacks from the web content reuse the same finish and back paths as the
     * hardware back key.
     */
    @Override
    public void onFinish() {
        finish();
    }

    @Override
    public void onGoBack() {
        goBack();
    }

    public AllinWebView getAllinWebView() {
        return mAllinWebView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Flog.d(TAG, "onRequestPermissionsResult");
        if (mContainerObserverProxy != null) {
            mContainerObserverProxy.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Flog.d(TAG, "onConfigurationChanged");
        // Layout params are reapplied before the proxy sees the new configuration.
        adjustViewForOrientationChanged();
        if (mContainerObserverProxy != null) {
            mContainerObserverProxy.onConfigurationChanged(newConfig);
        }
    }

    private void adjustViewForOrientationChanged() {
        // Sets whatever layout params the styleable web view now returns onto its styled root
        // view, so a size derived from the current configuration is picked up after rotation.
        mStyleableWebView.getStyledRootView().setLayoutParams(mStyleableWebView.getWebViewLayoutParams());
    }
}
