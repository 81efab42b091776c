/*
 * Gives a dialog a window that fills the whole screen using the platform's translucent, title-less
 * full-screen theme.
 */
package com.teltatra.sdk.allin.base.allinbase.views.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

/**
 * 全屏 Dialog: a MATCH_PARENT x MATCH_PARENT translucent window without title. It sets no
 * content, so callers may still call requestWindowFeature() before setContentView().
 */
public class FullScreenDialog extends Dialog {

    public FullScreenDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        Window window = getWindow();
        // The size is set only when a window exists, so construction never fails on a missing
        // window.
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }
}
