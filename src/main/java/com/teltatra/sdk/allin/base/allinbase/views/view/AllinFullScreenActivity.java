/*
 * Sets up a full-screen activity whose content can extend into the display cutout and reports the
 * cutout to subclasses. onCreate removes the title and requests full-screen and short-edge cutout
 * layout, and it applies the immersive flags. Those flags are applied again whenever the window
 * regains focus. The cutout is measured on window attach and again one frame after a configuration
 * change. Both paths go through adaptNotchScreen, which passes getNotchProperty's result to the
 * portrait or landscape hook.
 */
package com.teltatra.sdk.allin.base.allinbase.views.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.teltatra.sdk.allin.base.allinbase.entity.NotchProperty;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;

/**
 * 全屏沉浸式 Activity 基类：隐藏标题栏、状态栏与导航栏，内容可延伸到刘海区域；
 * 窗口挂载后以及横竖屏切换后检测刘海，并回调 onAdapterNotchScreenForPortrait / ForLandscape。
 */
public class AllinFullScreenActivity extends Activity {

    private static final String TAG = "AllinFullScreenActivity";

    /**
     * The LAYOUT_* flags let content lay out behind the bars, so hiding or showing them does not
     * resize the layout. HIDE_NAVIGATION and FULLSCREEN hide both bars, and IMMERSIVE_STICKY makes
     * bars revealed by a swipe transient.
     */
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any setContentView of the subclass.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // The window flag hides the status bar from the first frame, before the decor-view flags
        // below take effect.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // layoutInDisplayCutoutMode exists only from API 28, so older devices keep their default
        // cutout handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        // This first pass can be undone by dialogs or swipes, which is why onWindowFocusChanged
        // applies the flags again.
        hideSystemUI();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Bars shown by a dialog or a swipe are hidden again once the window has focus.
        if (hasFocus) {
            hideSystemUI();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The cutout is only known once the window has insets.
        adaptNotchScreen();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final View decorView = getWindow().getDecorView();
        // The insets follow the new orientation only after the next layout.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                adaptNotchScreen();
            }
        });
    }

    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
    }

    private void adaptNotchScreen() {
        // The posted runnable from onConfigurationChanged may run after finish(), so the subclass
        // hooks are never called on a finishing activity.
        if (isFinishing()) {
            return;
        }
        NotchProperty notchProperty = getNotchProperty();
        Flog.d(TAG, "adaptNotchScreen " + notchProperty);
        // Any orientation other than landscape, including an undefined one, is treated as
        // portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onAdapterNotchScreenForLandscape(notchProperty);
        } else {
            onAdapterNotchScreenForPortrait(notchProperty);
        }
    }

    /**
     * 读取窗口的刘海信息；API 28 以下或没有刘海时返回无刘海。
     */
    protected NotchProperty getNotchProperty() {
        NotchProperty notchProperty = new NotchProperty();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // getRootWindowInsets is null until the view is attached, and the null check then
            // falls through to the empty property.
            WindowInsets insets = getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null) {
                // The largest of the four safe insets counts as the notch height whatever the
                // side. For example, top 80 and the other sides 0 give a height of 80 with notch
                // true, while all zeros give notch false.
                int height = Math.max(Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom()),
                        Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()));
                notchProperty.setNotch(height > 0);
                notchProperty.setNotchHeight(height);
            }
        }
        return notchProperty;
    }

    /**
     * 竖屏时的刘海适配，子类按需重写
     */
    public void onAdapterNotchScreenForPortrait(NotchProperty notchProperty) {
    }

    /**
     * 横屏时的刘海适配，子类按需重写
     */
    public void onAdapterNotchScreenForLandscape(NotchProperty notchProperty) {
    }
}
