/*
 * Dialog whose window is sized to its content, with no title and a transparent background, so the
 * content view draws its own shape. The offset setters move the window from the position set by
 * its gravity.
 */
package com.teltatra.sdk.allin.base.allinbase.views.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

/**
 * 自适应大小的 Dialog: a WRAP_CONTENT window with a transparent background and no title; the
 * offsets move it by window LayoutParams.x / y.
 */
public class WrapContentDialog extends Dialog {

    public WrapContentDialog(Activity activity) {
        super(activity);
        // A window feature has to be requested before any content is set; calling this later
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // WRAP_CONTENT on both axes replaces the theme's default dialog width, so the window
            // takes the size of its content.
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setXOffset(int px) {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // x is measured from the position set by the window's gravity, so with the default
            // centre gravity, 50 moves the dialog 50 px right of centre.
            lp.x = px;
            window.setAttributes(lp);
        }
    }

    public void setYOffset(int px) {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Like x, y is an offset from the gravity position; with centre gravity, a positive
            // value moves the dialog down.
            lp.y = px;
            window.setAttributes(lp);
        }
    }
}
