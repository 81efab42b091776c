/*
 * Decides whether the brand logo is shown and, when it is, draws its drawable into a new bitmap;
 * the decision is taken from the option JSON, else from the MMKV cache, and is written back to
 * MMKV on each call.
 */
package com.teltatra.sdk.allin.channel.ks.account.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.MMKVUtils;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;

/**
 * 登录面板上的快手品牌 logo。是否展示由 option "kwai_brand_logo_status"（1 展示，0 不展示）决定，
 * 状态缓存在 MMKV allin_sdk_game_config/kwai_brand_logo_status；KSSDK 据这个缓存判断是否首次启动。
 */
public class BrandLogoUtil {

    private static final String TAG = "BrandLogoUtil";
    public static final String KEY_BRAND_LOGO_STATUS = "kwai_brand_logo_status";
    private static final String LOGO_DRAWABLE = "allin_teltatra_kssdk_brand_logo";

    /**
     * A new bitmap of the logo when it is to be shown, else null. The caller owns the bitmap.
     */
    public static Bitmap loadImage() {
        // The option wins when present; otherwise the cached value is used, otherwise 0, so the
        // logo stays hidden on first run until the option arrives.
        int status = KSApiProxy.getAllinOptionJSON().optInt(KEY_BRAND_LOGO_STATUS,
                MMKVUtils.getInt(KSApiProxy.GAME_CONFIG_FILE, KEY_BRAND_LOGO_STATUS, 0));
        // Saved before the context check, so the cache follows the option even when no bitmap is
        // made.
        MMKVUtils.saveInt(KSApiProxy.GAME_CONFIG_FILE, KEY_BRAND_LOGO_STATUS, status);
        Context context = KSApiProxy.getContext();
        if (context == null || status != 1) {
            return null;
        }
        int id = ResUtil.getDrawable(context, LOGO_DRAWABLE);
        if (id == 0) {
            Flog.e(TAG, "brand logo drawable missing");
            return null;
        }
        Drawable drawable = context.getResources().getDrawable(id);
        // Intrinsic sizes are -1 for drawables without one, so clamping to 1 keeps createBitmap
        // from failing on a zero or negative size.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
