/*
 * Hides or shows the soft keyboard for a given view through InputMethodManager. Both methods do
 * nothing for a null context or view, and when the service is missing.
 */
package com.teltatra.sdk.allin.base.allinbase.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具
 */
public final class SoftKeyBoardUtil {

    private SoftKeyBoardUtil() {
    }

    public static void hideSoftKeyBoard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The view's window token picks the window whose keyboard is closed; flags 0 hides it
            // whether it was opened explicitly or implicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The view takes the focus first, since the keyboard opens for the focused view only.
     */
    public static void showSoftKeyBoard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT asks the system to show the keyboard as though the user had not forced
            // it, so the system may decline, for example when a hardware keyboard is attached.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
