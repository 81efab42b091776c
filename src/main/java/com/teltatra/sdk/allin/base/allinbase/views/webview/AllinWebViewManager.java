/*
 * Opens SDK web pages in one of four hosts. The AllinWebViewConfig path hops to the main thread
 * and turns the config into a WebViewConfig with the ACTIVITY container, its bridges, cookies,
 * size, dim background and a container observer that calls the listeners. It then wraps the page
 * in a SimpleTitleBarWebView. The IStyleableWebView path dispatches on the container type, adding
 * to KwaiFrameViewManager for VIEW and the dialog types. For ACTIVITY it parks the view under a
 * generated id that ContainerActivity reads from its intent. Entries stay until
 * removeStyleableWebView, and all map and counter access is synchronized on the map.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameView;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameViewManager;
import com.teltatra.sdk.allin.base.allinbase.views.webview.configs.AllinWebViewConfig;
import com.teltatra.sdk.allin.base.allinbase.views.webview.configs.WebViewConfig;
import com.teltatra.sdk.allin.base.allinbase.views.webview.container.ContainerActivity;
import com.teltatra.sdk.allin.base.allinbase.views.webview.container.ContainerFrameView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.container.ContainerType;
import com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces.AllinWebActivityFinishListener;
import com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces.AllinWebActivityOnActivityResultListener;
import com.teltatra.sdk.allin.base.allinbase.views.webview.proxys.ContainerObserverProxy;
import com.teltatra.sdk.allin.base.allinbase.views.webview.styleable.base.IStyleableWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.styleable.simple.SimpleTitleBarWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.styleable.simple.TitleBarConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 打开网页：按 WebViewConfig 的容器类型，把 IStyleableWebView 放进 ContainerActivity（ACTIVITY，
 * 未设置时也是）、当前 Activity 上的 KwaiFrameView（VIEW）或对话框（DIALOG_*）。
 * AllinWebViewConfig 打开的网页是一个 SimpleTitleBarWebView，放在 ContainerActivity 中。
 */
public class AllinWebViewManager {

    private static final String TAG = "AllinWebViewManager";
    /**
     * 打开的网页较小时，周围的半透明遮罩
     */
    private static final int DIM_COLOR = Color.parseColor("#88000000");

    /**
     * A view cannot travel in an Intent, so ContainerActivity looks it up here by the id in
     * STYLED_WEBVIEW_ID.
     */
    private final Map<String, IStyleableWebView> mStyleableWebViews = new HashMap<>();
    /**
     * Guarded by the same lock as the map, so concurrent openings never get the same id.
     */
    private int mNextId;

    private AllinWebViewManager() {
    }

    public static AllinWebViewManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 以 Activity 打开配置的网页，可在任意线程调用
     */
    public void openWebView(final Activity activity, final AllinWebViewConfig config) {
        if (activity == null || config == null) {
            Flog.e(TAG, "openWebView: activity or config is null");
            return;
        }
        // Views are built on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    openWebView(activity, config);
                }
            });
            return;
        }
        // Both listeners are captured in the observer below, and a null one turns its callback
        // into a no-op.
        final AllinWebActivityFinishListener finishListener = config.getAllinWebActivityFinishListener();
        final AllinWebActivityOnActivityResultListener resultListener = config.getAllinWebActivityOnActivityResultListener();
        WebViewConfig webViewConfig = new WebViewConfig()
                .setUrl(config.getUrl())
                .setContainerType(ContainerType.ACTIVITY)
                .setWebViewSize(config.getWebViewWidth(), config.getWebViewHeight())
                .setWebViewRoundCorner(config.getWebViewRoundCorner())
                .addCookies(config.getCookies())
                .setContainerObserver(new ContainerObserverProxy() {
                    @Override
                    public void onFinish() {
                        if (finishListener != null) {
                            finishListener.onFinish();
                        }
                    }

                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        if (resultListener != null) {
                            resultListener.onActivityResult(requestCode, resultCode, data);
                        }
                    }
                });
        for (int i = 0; i < config.getBridges().size(); i++) {
            webViewConfig.addBridge(config.getBridges().get(i));
        }
        for (Map.Entry<String, Map<String, Object>> entry : config.getBridgeParameters().entrySet()) {
            webViewConfig.addBridgeParameters(entry.getKey(), entry.getValue());
        }
        // A sized page floats in the middle of a dimmed window.
        if (config.getWebViewWidth() != ViewGroup.LayoutParams.MATCH_PARENT || config.getWebViewHeight() != ViewGroup.LayoutParams.MATCH_PARENT) {
            webViewConfig.setBackgroundColor(DIM_COLOR);
        }

        SimpleTitleBarWebView webView = new SimpleTitleBarWebView(activity, webViewConfig, toTitleBarConfig(config));
        if (config.getAddAllinWebViewListener() != null) {
            // The listener gets the inner AllinWebView before the page is put into a container, so
            // it can add bridges or cookies first.
            config.getAddAllinWebViewListener().onAddAllinWebView(webView.getAllinWebView());
        }
        openWebView(activity, webView);
    }

    /**
     * The fixed bar wins when both bars are enabled, and it always shows a close button. With
     * neither bar enabled, the title bar is turned off entirely.
     */
    private static TitleBarConfig toTitleBarConfig(AllinWebViewConfig config) {
        TitleBarConfig titleBarConfig = new TitleBarConfig().setTitle(config.getTitle());
        if (config.isFixedTitleBarEnabled()) {
            return titleBarConfig.setTitleBarCoveringWebView(false)
                    .setBackButtonEnabled(config.isFixedTitleBackBtnEnabled())
                    .setCloseButtonEnabled(true);
        }
        if (config.isFloatingTitleBarEnabled()) {
            return titleBarConfig.setTitleBarCoveringWebView(true)
                    .setTitleVisible(config.isFloatTitleVisible())
                    .setBackButtonEnabled(config.isFloatTitleBackBtnEnabled())
                    .setCloseButtonEnabled(config.isFloatTitleCloseBtnEnabled());
        }
        return titleBarConfig.setTitleBarEnabled(false);
    }

    /**
     * 按 styleableWebView 配置的容器类型打开它
     */
    public void openWebView(Activity activity, IStyleableWebView styleableWebView) {
        if (activity == null || styleableWebView == null) {
            Flog.e(TAG, "openWebView: activity or styleableWebView is null");
            return;
        }
        WebViewConfig webViewConfig = styleableWebView.getWebViewConfig();
        // A view with no WebViewConfig is treated as UNSET and therefore opens in an activity.
        ContainerType type = webViewConfig == null ? ContainerType.UNSET : webViewConfig.getContainerType();
        Flog.d(TAG, "openWebView containerType=" + type);
        // ContainerType values differ from the KwaiFrameView flags, so they are mapped one by one.
        switch (type) {
            case VIEW:
                // VIEW uses KwaiFrameViewManager's default add, with no extra flags.
                KwaiFrameViewManager.getInstance().add(activity, new ContainerFrameView(styleableWebView));
                break;
            case DIALOG_FULL_SCREEN:
                KwaiFrameViewManager.getInstance().add(activity, new ContainerFrameView(styleableWebView),
                        KwaiFrameView.FLAG_USE_DIALOG_STYLE | KwaiFrameView.FLAG_FULL_SCREEN);
                break;
            case DIALOG_WRAP_CONTENT:
                KwaiFrameViewManager.getInstance().add(activity, new ContainerFrameView(styleableWebView),
                        KwaiFrameView.FLAG_USE_DIALOG_STYLE);
                break;
            case ACTIVITY:
            case UNSET:
            default:
                // Only ContainerActivity forwards onActivityResult and the orientation, so UNSET
                // means an activity.
                String id;
                synchronized (mStyleableWebViews) {
                    // Ids run "styleable_webview_0", "styleable_webview_1" and so on for the life
                    // of the process.
                    id = "styleable_webview_" + (mNextId++);
                    mStyleableWebViews.put(id, styleableWebView);
                }
                Intent intent = new Intent(activity, ContainerActivity.class);
                intent.putExtra(ContainerActivity.STYLED_WEBVIEW_ID, id);
                // The Activity itself starts the intent, so no new-task flag is needed.
                activity.startActivity(intent);
                break;
        }
    }

    /**
     * Returns null for a null, unknown or already removed id.
     */
    public IStyleableWebView getStyleableWebView(String id) {
        if (id == null) {
            return null;
        }
        synchronized (mStyleableWebViews) {
            return mStyleableWebViews.get(id);
        }
    }

    /**
     * @param id 可以为 null（此时不做任何事）
     */
    public void removeStyleableWebView(String id) {
        if (id == null) {
            return;
        }
        synchronized (mStyleableWebViews) {
            mStyleableWebViews.remove(id);
        }
    }

    /**
     * The holder class is initialised on the first getInstance call, and class initialisation
     * makes that creation thread-safe without locking.
     */
    private static class Holder {
        private static final AllinWebViewManager INSTANCE = new AllinWebViewManager();
    }
}
