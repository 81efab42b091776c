/*
 * Saves images to the shared picture collection. screenshotAccount draws a fixed-size card with
 * two text lines, and screenshotGuestVoucher renders a detached view into a bitmap; both hand the
 * bitmap to save. save writes it as a PNG through MediaStore, recycles it whatever happens, and
 * then always shows a success or failure toast.
 */
package com.teltatra.sdk.allin.channel.ks.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.ToastManager;
import com.teltatra.sdk.allin.base.allinbase.utils.res.LanguageUtil;

import java.io.OutputStream;

/**
 * 把账号凭证画成图片并保存到系统相册，保存结果以 toast 告知。
 */
public class ScreenshotUtil {

    private static final String TAG = "ScreenshotUtil";

    /**
     * 保存用户名与密码的截图（用户名注册、改密页面）
     */
    public static void screenshotAccount(Activity activity, String userName, String password) {
        if (activity == null) {
            return;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        // Sizes are in dp scaled by density. Example: density 2 gives a 720 by 320 pixel bitmap
        // and 36 px text, starting 48 px from the left with baselines at 128 and 224 px. drawText
        // does not wrap, so a long line is cut at the right edge.
        int width = (int) (360 * density);
        int height = (int) (160 * density);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(18 * density);
        canvas.drawText(LanguageUtil.getString(activity, "allin_teltatra_kssdk_screenshot_account") + userName,
                24 * density, 64 * density, paint);
        canvas.drawText(LanguageUtil.getString(activity, "allin_teltatra_kssdk_screenshot_password") + password,
                24 * density, 112 * density, paint);
        save(activity, bitmap, "account");
    }

    /**
     * 保存游客凭证截图。view 未挂到窗口上，按它的 LayoutParams 尺寸测量并绘制。
     */
    public static void screenshotGuestVoucher(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // LayoutParams sizes of MATCH_PARENT or WRAP_CONTENT are negative, so they fall back to
        // the decor view. The decor view is 0 before the window has been laid out.
        int width = params != null && params.width > 0 ? params.width : activity.getWindow().getDecorView().getWidth();
        int height = params != null && params.height > 0 ? params.height : activity.getWindow().getDecorView().getHeight();
        if (width <= 0 || height <= 0) {
            Flog.e(TAG, "screenshotGuestVoucher: view has no size");
            return;
        }
        // A detached view gets no layout pass from the window, so it is measured exactly and
        // placed at 0,0 here before draw.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        save(activity, bitmap, "guest");
    }

    private static void save(Activity activity, Bitmap bitmap, String prefix) {
        ContentResolver resolver = activity.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "allin_" + prefix + "_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // RELATIVE_PATH exists only from Android Q; on older versions the store picks the
        // location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }
        boolean saved = false;
        try {
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    // PNG is lossless, so the quality of 100 has no effect. A null stream or a
                    // failed compress leaves saved false.
                    saved = out != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
        } catch (Exception e) {
            Flog.e(TAG, "save screenshot failed: " + e.getMessage());
        } finally {
            // The bitmap is recycled even on failure, so callers must not use it after save.
            bitmap.recycle();
        }
        ToastManager.showToast(activity, LanguageUtil.getString(activity,
                saved ? "allin_teltatra_kssdk_screenshot_saved" : "allin_teltatra_kssdk_screenshot_failed"));
    }
}
