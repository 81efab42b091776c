/*
 * Shows one quick-jump image in a dialog-like frame with a close button and a checkbox for today's
 * display. Each user action is reported to an OnJumpImageListener together with the index passed
 * to loadImage. initView looks up the views, wires the clicks and sizes the frame from the display
 * and the init config; a lifecycle listener repeats that sizing on configuration changes until
 * onDetached removes it. loadImage fetches the url with Glide, shows a loading indicator only for
 * uncached images, and on failure finishes the view and reports the url. The listener must be set
 * before any click, back press or load result, since every callback calls it without a null check.
 */
package com.teltatra.sdk.allin.plugin.quickjump.internal.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleListenerImpl;
import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameView;
import com.teltatra.sdk.allin.base.allinbase.views.view.KwaiTextView;
import com.teltatra.sdk.allin.plugin.quickjump.QuickJumpDelegate;
import com.teltatra.sdk.allin.plugin.quickjump.internal.GlideUtils;
import com.teltatra.sdk.allin.plugin.quickjump.logic.OnJumpImageListener;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class JumpImageView extends KwaiFrameView implements View.OnClickListener{
    private final static String TAG = "JumpImageView";
    /**
     * Set by loadImage and passed to every listener callback, so the receiver knows which image an
     * event belongs to.
     */
    private int index; // 当前所在位置
    private ImageView imageIV, closeIV,ivCheck;
    private KwaiTextView tvAllowShow;
    private FrameLayout rootLayout;
    private ViewGroup checkLayout;
    private OnJumpImageListener onJumpImageListener;
    /**
     * Registered in initView and removed in onDetached; it is null once removed.
     */
    private ActivityLifeCycleListenerImpl activityLifeCycleListener;

    public JumpImageView(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected String groupId() {
        return "quick_jump";
    }

    @Override
    protected String viewId() {
        return "photo_view";
    }

    @Override
    protected View onCreateRootView() {
        // The layout is looked up by name through ResUtil rather than through R.
        return LayoutInflater.from(getActivity()).inflate(ResUtil.getLayout(getActivity(),"allin_teltatra_quick_jump_dialog"), null);
    }

    @Override
    protected void onBackPressed() {
        // A back press counts as a cancel of the current image, the same as the close button.
        onJumpImageListener.onPhotoCancel(index);
    }

    @Override
    protected void initView() {
        rootLayout = getRootView().findViewById(ResUtil.getId(getActivity(),"root_layout"));
        checkLayout = getRootView().findViewById(ResUtil.getId(getActivity(),"ll_check_layout"));
        ivCheck = getRootView().findViewById(ResUtil.getId(getActivity(),"iv_check"));
        imageIV = getRootView().findViewById(ResUtil.getId(getActivity(),"iv_image"));
        closeIV = getRootView().findViewById(ResUtil.getId(getActivity(),"iv_close"));
        tvAllowShow = getRootView().findViewById(ResUtil.getId(getActivity(),"tv_allow_show"));

        // The root has no branch in onClick, so a tap on it does nothing beyond being taken by the
        // now clickable root.
        getRootView().setOnClickListener(this);
        imageIV.setOnClickListener(this);
        checkLayout.setOnClickListener(this);
        closeIV.setOnClickListener(this);

        // Sized once here, and again on each configuration change through the listener below, so
        // that a rotation, which changes widthPixels and heightPixels, refits the frame.
        resetDialogSize();

        activityLifeCycleListener = new ActivityLifeCycleListenerImpl() {
            @Override
            public void onConfigurationChanged(Activity activity, Configuration newConfig) {
                resetDialogSize();
            }
        };
        // Paired with removeLifecycleListener, which onDetached calls; without it the listener
        // stays registered and keeps resizing after the view is gone.
        ActivityLifeCycleManager.ins().addActivityLifeCycleListener(activityLifeCycleListener);
    }

    @Override
    public void onClick(View v) {
        if (v == closeIV) {
            onJumpImageListener.onPhotoCancel(index);
        } else if (v == imageIV) {
            onJumpImageListener.onPhotoClick(index);
        } else if (v == checkLayout) {
            // The new state is the inverse of the current one and is applied to the checkbox
            // first, so getTodayPhotoShowStatus already returns it when the listener runs.
            boolean isNoMoreShowToday = !ivCheck.isSelected();
            ivCheck.setSelected(isNoMoreShowToday);
            onJumpImageListener.onNoMoreShowTodaySelected(index, isNoMoreShowToday);
        }
    }

    private void resetDialogSize() {
        int widthPixels = getActivity().getResources().getDisplayMetrics().widthPixels;
        int heightPixels = getActivity().getResources().getDisplayMetrics().heightPixels;

        double widthScale = QuickJumpDelegate.getInstance().getInitConfig().getWidthScale();
        // widthScale is a percentage; it is divided by 100 and rounded half up to two decimals, so
        // 80 becomes 0.80 and 33.336 becomes 0.33.
        double widthPercent = BigDecimal.valueOf(widthScale).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP).doubleValue();

        // 图片需要尽量完整显示，所以图片的宽高比例，取 photo dialog 的宽高比
        int widthRatio = QuickJumpDelegate.getInstance().getInitConfig().getWidthRatio();
        int heightRatio = QuickJumpDelegate.getInstance().getInitConfig().getHeightRatio();
        Flog.d(TAG, "reset photo-dialog widthPercent=" + widthPercent + "  widthRatio:" + widthRatio + "  heightRatio:" + heightRatio);

        double realWidth = widthPixels * widthPercent;
        // Height follows the width at widthRatio:heightRatio. Example: widthPixels 1080,
        // widthPercent 0.80 and a 3:4 ratio give width 864 and height 864 / 3 * 4 = 1152.
        double realHeight = widthPixels * widthPercent / widthRatio * heightRatio;
        // If that height does not fit, the frame is made as tall as the display and the width is
        // derived back from the ratio. With heightPixels 1000 and 3:4 this gives 750 by 1000.
        if (realHeight > heightPixels) {
            Flog.d("quick_jump","realHeight 超过 heightPixels 根据heightPixels 反推 width 防止图片溢出");
            realHeight = heightPixels;
            realWidth = (double) heightPixels / heightRatio * widthRatio;
        }
        ViewGroup.LayoutParams layoutParams = rootLayout.getLayoutParams();
        // The casts drop the fractional pixels.
        layoutParams.width = (int) realWidth;
        layoutParams.height = (int) realHeight;
        Flog.d(TAG, "reset photo-dialog size=" + realWidth + "x" + realHeight);

        rootLayout.setLayoutParams(layoutParams);
    }

    public void resetCheckLayoutStatus(boolean isVisible, boolean check, String popShowText) {
        // All three view changes are made together inside one runnable passed to
        // ThreadUtil.executeUI.
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                checkLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                ivCheck.setSelected(check);
                tvAllowShow.setText(popShowText);
            }
        });
    }

    public void loadImage(int index, String url) {
        ThreadUtil.executeUI(() -> {
            // Glide is bound to the main activity from the lifecycle manager, not to this view's
            // own activity.
            Activity mainActivity = ActivityLifeCycleManager.ins().getMainActivity();
            // The cache check is made once and captured, so a callback dismisses the loading
            // indicator only when it was shown here.
            boolean isCached = GlideUtils.isImageCached(mainActivity, url);
            if (!isCached) {
                showLoading(false);
            }

            // The memory cache is skipped and RGB_565 is preferred, which stores two bytes per
            // pixel instead of four; DiskCacheStrategy.ALL keeps both the source data and the
            // transformed result on disk.
            Glide.with(mainActivity)
                .load(url)
                .centerCrop()
                .skipMemoryCache(true)
                .format(DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (e != null) {
                            Flog.d(TAG, "load image failed, e:" + e.getMessage());
                        }

                        if (!isCached) {
                            dismissLoading();
                        }
                        // A failed image closes the view before the listener hears of it, and the
                        // listener gets the url rather than the index.
                        finish();
                        onJumpImageListener.onImageLoadFailure(url);
                        // Returning false in both callbacks lets Glide go on with its normal
                        // handling of the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        Flog.d(TAG, "load image resource ready");
                        if (!isCached) {
                            dismissLoading();
                        }
                        return false;
                    }
                })
                .into(imageIV);
        });
        // Assigned on the calling thread after the load is handed off; the callbacks read the
        // field when they fire.
        this.index = index;
    }

    public void setOnJumpImageListener(OnJumpImageListener onJumpImageListener) {
        this.onJumpImageListener = onJumpImageListener;
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        // After detach, configuration changes no longer reach resetDialogSize.
        removeLifecycleListener();
    }

    private void removeLifecycleListener() {
        try {
            if (activityLifeCycleListener != null) {
                ActivityLifeCycleManager.ins().removeActivityLifeCycleListener(activityLifeCycleListener);
                // Cleared so that a second detach does nothing.
                activityLifeCycleListener = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        Flog.d(TAG, "finishing");
        Drawable drawable = imageIV.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            // Any BitmapDrawable still shown belongs to Glide, which owns and pools it, so it is
            // handed back to Glide rather than recycled here.
            Glide.with(imageIV.getContext().getApplicationContext()).clear(imageIV);
        }
        // The image view is left with no drawable before the base class finishes.
        imageIV.setImageDrawable(null);
        imageIV.setImageBitmap(null);
        super.finish();
    }

    public boolean getTodayPhotoShowStatus() {
        // Reflects the last toggle in onClick or the value set by resetCheckLayoutStatus.
        return ivCheck.isSelected();
    }

}
