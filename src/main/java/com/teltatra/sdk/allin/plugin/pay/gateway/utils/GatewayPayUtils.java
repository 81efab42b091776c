/*
 * Static helpers for the gateway pay screens: formatting money, converting dp to pixels, looking
 * up the status bar height and fading a view in or out.
 */
package com.teltatra.sdk.allin.plugin.pay.gateway.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.Locale;

public class GatewayPayUtils {
    public static String getMoneyStrWithTwoDecimal(long money) {
        // money is in hundredths; for example 12345 becomes "123.45", and Locale.US keeps the dot
        // as the decimal separator.
        return String.format(Locale.US, "%.2f", money / 100F);
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel; for example
        // 10dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getApplicationContext().getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system resource is missing, and in that case the height
        // stays 0.
        if (resourceId > 0) {
            result = context.getApplicationContext().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static void setViewVisibility(View view, int visibility) {
        view.clearAnimation();
        Context context = view.getContext();
        // Uses kwai_fade_in for VISIBLE and kwai_fade_out for any other value, both looked up by
        // name in the app's package; if a name is not found its id is 0 and loadAnimation throws.
        Animation fade = AnimationUtils.loadAnimation(context.getApplicationContext(), visibility == View.VISIBLE ? context.getResources().getIdentifier("kwai_fade_in", "anim", context.getPackageName()) : context.getResources().getIdentifier("kwai_fade_out", "anim", context.getPackageName()));
        // Fill-after keeps the animation's end state, so a faded-out view stays transparent; the
        // view's own visibility property is never changed here.
        fade.setFillAfter(true);
        view.startAnimation(fade);
    }
}
