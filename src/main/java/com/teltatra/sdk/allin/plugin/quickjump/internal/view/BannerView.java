/*
 * Shows a full-window image carousel of jump items passed in a Bundle, built on
 * BannerPagerAdapter, with close, previous and next buttons and a page indicator. initView wires
 * the controls, sizes the pager from the init config's width percent and aspect ratio, subscribes
 * to configuration changes to resize and rebind, and then loads the list. When scrolling settles
 * on the adapter's trailing copy page, the pager jumps without animation to page 0, so forward
 * swipes loop without end. Page shows and slides are reported through JumpReport. The lifecycle
 * listener is removed in onDetached, and the adapter's bitmaps are released in finish.
 */
package com.teltatra.sdk.allin.plugin.quickjump.internal.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleListenerImpl;
import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameView;
import com.teltatra.sdk.allin.plugin.quickjump.JumpReport;
import com.teltatra.sdk.allin.plugin.quickjump.QuickJumpDelegate;
import com.teltatra.sdk.allin.plugin.quickjump.data.FunctionType;
import com.teltatra.sdk.allin.plugin.quickjump.data.QuickJumpConfigBean;
import com.teltatra.sdk.allin.plugin.quickjump.logic.OnJumpImageListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerView extends KwaiFrameView implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private View btnClose;
    private View btnPrevious;
    private View btnNext;
    private ViewPager vpBanner;
    private IndicatorView viewIndicator;
    private BannerPagerAdapter pagerAdapter;
    /**
     * The page where scrolling last settled. It is -1 before any settle, so the first idle state
     * always counts as a change.
     */
    private int lastPosition = -1;
    private OnJumpImageListener onJumpImageListener;
    /**
     * Read from the bundle's jump_key and sent as jumpkey with every report.
     */
    private final String key;
    private List<QuickJumpConfigBean.GameJumpItemBean.JumpDetailBean> list;
    /**
     * Kept so that onDetached can unregister the same instance it registered.
     */
    private ActivityLifeCycleListenerImpl lifeCycleListener;

    public BannerView(Bundle bundle, OnJumpImageListener onJumpImageListener) {
        super(bundle);
        key = bundle.getString("jump_key");
        this.onJumpImageListener = onJumpImageListener;
        pagerAdapter = new BannerPagerAdapter(onJumpImageListener);
        list = bundle.getParcelableArrayList("jump_banner_list");
    }

    @Override
    protected void initView() {
        btnPrevious = getRootView().findViewById(ResUtil.getId(getActivity(), "btn_previous"));
        btnNext = getRootView().findViewById(ResUtil.getId(getActivity(), "btn_next"));
        btnClose = getRootView().findViewById(ResUtil.getId(getActivity(), "btn_close"));
        vpBanner = getRootView().findViewById(ResUtil.getId(getActivity(), "vp_banner"));
        viewIndicator = getRootView().findViewById(ResUtil.getId(getActivity(), "view_indicator"));
        btnPrevious.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        vpBanner.setAdapter(pagerAdapter);
        vpBanner.addOnPageChangeListener(this);
        resetViewPagerSize();
        lifeCycleListener = new ActivityLifeCycleListenerImpl() {
            @Override
            public void onConfigurationChanged(Activity activity, Configuration newConfig) {
                // Rotation changes the display size, so the pager is resized and, through
                // POSITION_NONE, every page is rebuilt at the new size.
                resetViewPagerSize();
                pagerAdapter.notifyDataSetChanged();
            }
        };
        ActivityLifeCycleManager.ins().addActivityLifeCycleListener(lifeCycleListener);
        initData(list);
    }

    @Override
    protected View onCreateRootView() {
        View decorView = getActivity().getWindow().getDecorView();
        ViewGroup contentRoot;
        // The layout is inflated against the decor view, or against the content frame when the
        // decor is not a ViewGroup, without attaching. This gives the root layout params from that
        // parent, which getLayoutParams casts to FrameLayout.LayoutParams.
        if (decorView instanceof ViewGroup) {
            contentRoot = (ViewGroup) decorView;
        } else {
            contentRoot = getActivity().findViewById(android.R.id.content);
        }
        return LayoutInflater.from(getActivity()).inflate(ResUtil.getLayout(getActivity(),
                "allin_teltatra_quick_jump_banner"), contentRoot, false);
    }

    @Override
    protected void onBackPressed() {
        // Back acts like the close button and passes the same -1 to onPhotoCancel.
        onJumpImageListener.onPhotoCancel(-1);
    }

    @Override
    protected void onDetached() {
        // The listener is null when initView never ran.
        if(lifeCycleListener != null){
            ActivityLifeCycleManager.ins().removeActivityLifeCycleListener(lifeCycleListener);
        }
        super.onDetached();
    }

    @Override
    protected int backgroundColor() {
        return -1;
    }

    @Override
    protected String viewId() {
        return "banner_view";
    }

    @Override
    protected FrameLayout.LayoutParams getLayoutParams() {
        return (FrameLayout.LayoutParams) getRootView().getLayoutParams();
    }

    @Override
    protected String groupId() {
        return "quick_jump";
    }

    @Override
    public void finish() {
        // Hands the page bitmaps back to Glide before the view is torn down.
        pagerAdapter.clearCache();
        super.finish();
    }

    private void resetViewPagerSize() {
        // Width is the window width times widthScale/100, and height follows
        // widthRatio:heightRatio. If that height is taller than the window, height is capped and
        // width is derived back. For example, a 2340x1080 window with scale 90 and ratio 16:9
        // gives width 2106 and height 1184.6; that exceeds 1080, so height becomes 1080 and width
        // 1920.
        int windowWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
        int windowHeight = getActivity().getResources().getDisplayMetrics().heightPixels;
        double widthPercent = QuickJumpDelegate.getInstance().getInitConfig().getWidthScale();
        int ratioWidth = QuickJumpDelegate.getInstance().getInitConfig().getWidthRatio();
        int ratioHeight = QuickJumpDelegate.getInstance().getInitConfig().getHeightRatio();
        // The percent is rounded half-up to two decimals, so a scale of 66.666 becomes 0.67.
        widthPercent = BigDecimal.valueOf(widthPercent).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP).doubleValue();
        Flog.d("quick_jump", "reset photo-banner widthPercent=" + widthPercent + "  widthRatio:" + ratioWidth + "  heightRatio:" + ratioHeight);
        double width = windowWidth * widthPercent;
        double height = width / ratioWidth * ratioHeight;
        if (height > windowHeight) {
            Flog.d("quick_jump", "realHeight 超过 heightPixels 根据heightPixels 反推 width 防止图片溢出");
            height = windowHeight;
            width = height / ratioHeight * ratioWidth;
        }
        ViewGroup.LayoutParams layoutParams = vpBanner.getLayoutParams();
        layoutParams.width = (int) width;
        layoutParams.height = (int) height;
        Flog.d("quick_jump", "reset photo-banner size=" + width + "x" + height);
        vpBanner.setLayoutParams(layoutParams);
    }


    @Override
    public void onClick(View view) {
        if (view == btnClose) {
            onJumpImageListener.onPhotoCancel(-1);
        } else if (view == btnPrevious) {
            // Previous steps from the item index, so on the trailing copy of item 0 it stays at
            // page 0; from page 0 the result -1 is clamped to 0.
            int position = vpBanner.getCurrentItem();
            position = pagerAdapter.getRealPosition(position) - 1;
            position = position < 0 ? 0 : position;
            vpBanner.setCurrentItem(position, true);
        } else if (view == btnNext) {
            // With 3 items on page 2, item index 2 plus 1 gives page 3, the trailing copy of item
            // 0. Once scrolling settles there, onPageScrollStateChanged moves the pager to page 0.
            int position = vpBanner.getCurrentItem();
            position = pagerAdapter.getRealPosition(position) + 1;
            position = position == pagerAdapter.getCount() ? pagerAdapter.getCount() : position;
            vpBanner.setCurrentItem(position, true);
        }
    }

    private void initData(List<QuickJumpConfigBean.GameJumpItemBean.JumpDetailBean> list) {
        // An empty list sets no data and reports nothing; it only hides the indicator and the next
        // button.
        int size = list.size();
        if (size != 0) {
            pagerAdapter.setNewData(list);
            viewIndicator.setCount(list.size());
            // After 100 ms the offscreen limit becomes the item count. With count+1 pages, no page
            // is more than that far from the current one, so every page stays instantiated and
            // loaded while swiping.
            ThreadUtil.executeUIDelay(new Runnable() {
                @Override
                public void run() {
                    vpBanner.setOffscreenPageLimit(list.size());
                }
            }, 100);
            // Page 0 is showing from the start, so its show event is sent here instead of on a
            // settle.
            reportPhotoShowEvent(0);
        }
        if (size > 1) {
            btnNext.setVisibility(View.VISIBLE);
        } else {
            viewIndicator.setVisibility(View.GONE);
            btnNext.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The trailing page counts as item 0, so the previous button is also hidden there, and the
        // indicator is reset to 0 instead of showing an index past its count.
        int realPosition = pagerAdapter.getRealPosition(position);
        btnPrevious.setVisibility(realPosition == 0 ? View.GONE : View.VISIBLE);
        viewIndicator.setCurrentPosition(position);
        if (position == pagerAdapter.getCount() - 1) {
            viewIndicator.setCurrentPosition(0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            int position = vpBanner.getCurrentItem();
            // Landing on the trailing copy jumps to page 0 without animation; both pages show the
            // same item.
            if (position == pagerAdapter.getCount() - 1) {
                vpBanner.setCurrentItem(0, false);
            }
            // Direction compares the settled page from before the wrap. With 3 items, lastPosition
            // 2 and a settle on page 3 give slide type 1 and a show event for page 3, which
            // reportPhotoShowEvent maps to item 0.
            if (position > lastPosition) {
                //向左滑动
                reportPhotoSlideEvent(1);
            } else if (position < lastPosition) {
                reportPhotoSlideEvent(0);
            }
            if (lastPosition != position) {
                reportPhotoShowEvent(position);
            }
            // After the wrap the pager is on page 0, so the next swipe forward counts from there.
            lastPosition = vpBanner.getCurrentItem();
        }
    }


    private void reportPhotoShowEvent(int position) {
        // The page position may be the trailing copy, so it is mapped to an item index before
        // getItem.
        QuickJumpConfigBean.GameJumpItemBean.JumpDetailBean item = pagerAdapter.getItem(pagerAdapter.getRealPosition(position));
        Map<String, Object> params = new HashMap<>();
        params.put("jumpkey", key);
        params.put("function_type", FunctionType.CAROUSEL_JUMP.getType());
        params.put("jump_img_name", item.getJump_rule_name());
        params.put("jump_type", item.getJump_type());
        params.put("jump_inapp", 0);
        JumpReport.report("allin_sdk_kwaijump_dialog_show", params);
    }

    private void reportPhotoSlideEvent(int slideType) {
        // slide_type is 1 when the settled page is higher than the last one and 0 when it is
        // lower.
        Map<String, Object> params = new HashMap<>();
        params.put("jumpkey", key);
        params.put("slide_type", slideType);
        JumpReport.report("allin_sdk_kwaijump_dialog_transfer", params);
    }

}
