/*
 * Checks the quickjump views: BannerView with its ViewPager and BannerPagerAdapter, JumpImageView
 * and IndicatorView, each added over a Robolectric activity through KwaiFrameViewManager. Images
 * are written as real PNG files in the cache directory so image loading reads a file, and an
 * unwritten path drives the failure path. OnJumpImageListener callbacks go into heard, and
 * Reporter events go into reports. Both are compared as ordered lists. runUntil moves the main
 * looper clock and draws the decor view, so pager scrolls and image loads finish before asserts.
 */
package com.teltatra.sdk.allin.plugin.quickjump.internal.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.report.Reporter;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameViewManager;
import com.teltatra.sdk.allin.plugin.quickjump.data.QuickJumpConfigBean.GameJumpItemBean.JumpDetailBean;
import com.teltatra.sdk.allin.plugin.quickjump.logic.OnJumpImageListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class QuickJumpViewsTest {

    /** A 1x1 PNG. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

    private Activity activity;
    /** What the views told the listener, and the events they reported, in order. */
    private final List<String> heard = new ArrayList<>();
    /**
     * Each entry is "event slide N" when the report has slide_type, otherwise "event
     * jump_img_name".
     */
    private final List<String> reports = new ArrayList<>();

    /**
     * Each callback becomes a short string with its index, so one list assert checks order and
     * index together; e.g. the close button yields "cancel -1".
     */
    private final OnJumpImageListener listener = new OnJumpImageListener() {
        public void onPhotoClick(int index) { heard.add("click " + index); }
        public void onPhotoCancel(int index) { heard.add("cancel " + index); }
        public void onNoMoreShowTodaySelected(int index, boolean selected) { heard.add("today " + index + " " + selected); }
        public void onImageLoadFailure(String url) { heard.add("failed " + url); }
    };

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityLifeCycleManager.ins().init(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Reporter.setReportSink((module, version, event, params) -> reports.add(event
                + (params.containsKey("slide_type") ? " slide " + params.get("slide_type") : " " + params.get("jump_img_name"))));
    }

    @After
    public void tearDown() {
        // Views are removed and the looper idled so their detach work runs inside this test, not
        // the next.
        Reporter.setReportSink(null);
        KwaiFrameViewManager.getInstance().removeAllViews();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Writes the decoded PNG bytes to name.png and returns the absolute path, which the beans use
     * as the image URL.
     */
    private String image(String name) throws Exception {
        File file = new File(activity.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.decode(PNG, Base64.DEFAULT));
        }
        return file.getAbsolutePath();
    }

    /**
     * The name becomes the report's jump_img_name, e.g. "allin_sdk_kwaijump_dialog_show a".
     */
    private static JumpDetailBean bean(String url, String name) {
        return new JumpDetailBean(url, name, 1, "https://example.com/" + name, true, null);
    }

    /** Lets frames pass (time, layout and a drawn screen, which moves a scrolling pager) until the condition holds. */
    private void runUntil(BooleanSupplier done) throws InterruptedException {
        // Drawing the decor view on this canvas each round is what lets a scrolling pager advance.
        Canvas screen = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // Gives up to 500 rounds of 20 ms of looper time. A further 500 ms runs even after the
        // condition holds, so trailing posts settle. A timeout is not an error here; the later
        // asserts catch it.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.getWindow().getDecorView().draw(screen);
            Thread.sleep(5);
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private View find(String id) {
        // Ids are looked up by name through ResUtil; before the view is inflated this returns
        // null, which the waits rely on.
        return activity.getWindow().getDecorView().findViewById(ResUtil.getId(activity, id));
    }

    /**
     * The pager only exists after BannerView inflates, so this waits for it before returning.
     */
    private ViewPager openBanner(JumpDetailBean... beans) throws InterruptedException {
        Bundle bundle = new Bundle();
        bundle.putString("jump_key", "lobby");
        bundle.putParcelableArrayList("jump_banner_list", new ArrayList<>(java.util.Arrays.asList(beans)));
        KwaiFrameViewManager.getInstance().add(activity, new BannerView(bundle, listener));
        runUntil(() -> find("vp_banner") != null);
        return (ViewPager) find("vp_banner");
    }

    /** The view with this id on the pager's page that shows pager position {@code page}. */
    private View onPage(ViewPager pager, int page, String id) {
        // Each image view is tagged with its pager position; other views of the same page are
        // found through its parent.
        View image = pager.findViewWithTag(page);
        return ((View) image.getParent()).findViewById(ResUtil.getId(activity, id));
    }

    @Test
    public void bannerPagesTurnWrapAndReport() throws Exception {
        ViewPager pager = openBanner(bean(image("a"), "a"), bean(image("b"), "b"));
        // Opening reports only the first image's show.
        assertEquals(Collections.singletonList("allin_sdk_kwaijump_dialog_show a"), reports);
        find("btn_next").performClick();
        // A forward turn reports a transfer with slide 1, then the new image's show; the wait
        // needs both.
        runUntil(() -> pager.getCurrentItem() == 1 && reports.size() > 1);
        find("btn_next").performClick();
        // From the last real item, next wraps to item 0, where the previous button is hidden.
        runUntil(() -> pager.getCurrentItem() == 0 && reports.size() > 3);
        assertEquals(View.GONE, find("btn_previous").getVisibility());
        // After the wrap, the next turn forward still counts as forward.
        find("btn_next").performClick();
        runUntil(() -> reports.size() > 5);
        assertEquals(List.of("allin_sdk_kwaijump_dialog_show a",
                "allin_sdk_kwaijump_dialog_transfer slide 1", "allin_sdk_kwaijump_dialog_show b",
                "allin_sdk_kwaijump_dialog_transfer slide 1", "allin_sdk_kwaijump_dialog_show a",
                "allin_sdk_kwaijump_dialog_transfer slide 1", "allin_sdk_kwaijump_dialog_show b"), reports);
    }

    @Test
    public void bannerClickJumpsToTappedImage() throws Exception {
        ViewPager pager = openBanner(bean(image("a"), "a"), bean(image("b"), "b"));
        find("btn_next").performClick();
        runUntil(() -> pager.getCurrentItem() == 1);
        // Image click gives "click 1", the allow-show container gives "today 1 true" and close
        // gives "cancel -1".
        onPage(pager, 1, "item_img_content").performClick();
        onPage(pager, 1, "item_container_allow_show").performClick();
        find("btn_close").performClick();
        assertEquals(List.of("click 1", "today 1 true", "cancel -1"), heard);
    }

    @Test
    public void failedImageLoadShowsRetryState() throws Exception {
        // This path is never written, so loading fails. The listener hears the URL, the error
        // container shows and the loading view hides.
        String missing = new File(activity.getCacheDir(), "missing.png").getAbsolutePath();
        ViewPager pager = openBanner(bean(missing, "a"));
        runUntil(() -> !heard.isEmpty());
        assertEquals(List.of("failed " + missing), heard);
        assertEquals(View.VISIBLE, onPage(pager, 0, "item_container_error").getVisibility());
        assertEquals(View.GONE, onPage(pager, 0, "item_loading").getVisibility());
    }

    @Test
    public void photoDialogClickJumps() throws Exception {
        // loadImage is called only after the view is inflated. The index 2 it gets is passed
        // through to the click and today callbacks.
        JumpImageView view = new JumpImageView(new Bundle());
        view.setOnJumpImageListener(listener);
        KwaiFrameViewManager.getInstance().add(activity, view);
        runUntil(() -> find("iv_image") != null);
        view.loadImage(2, image("p"));
        runUntil(() -> ((ImageView) find("iv_image")).getDrawable() != null);
        assertTrue(((ImageView) find("iv_image")).getDrawable() != null);
        find("iv_image").performClick();
        find("ll_check_layout").performClick();
        assertEquals(List.of("click 2", "today 2 true"), heard);
        // The check layout click is also kept in the view's today status.
        assertTrue(view.getTodayPhotoShowStatus());
    }

    @Test
    public void closingLeavesGlidesBitmapsUnrecycled() throws Exception {
        JumpImageView view = new JumpImageView(new Bundle());
        view.setOnJumpImageListener(listener);
        KwaiFrameViewManager.getInstance().add(activity, view);
        runUntil(() -> find("iv_image") != null);
        view.loadImage(0, image("p"));
        runUntil(() -> ((ImageView) find("iv_image")).getDrawable() != null);
        // Keeps the shown bitmap so it can be checked after finish(); both views must leave it not
        // recycled.
        Bitmap photo = ((BitmapDrawable) ((ImageView) find("iv_image")).getDrawable()).getBitmap();
        view.finish();
        assertFalse(photo.isRecycled());

        ViewPager pager = openBanner(bean(image("a"), "a"), bean(image("b"), "b"));
        ImageView page = (ImageView) onPage(pager, 0, "item_img_content");
        runUntil(() -> page.getDrawable() != null);
        Bitmap banner = ((BitmapDrawable) page.getDrawable()).getBitmap();
        ((BannerView) KwaiFrameViewManager.getInstance().getTopView()).finish();
        assertFalse(banner.isRecycled());
    }

    @Test
    public void indicatorWidthFollowsALaterCount() throws Exception {
        IndicatorView indicator = new IndicatorView(activity);
        // Height fixed at 40 and width wrap content, so with no count yet the width measures 0.
        activity.setContentView(indicator, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 40));
        runUntil(() -> indicator.getHeight() > 0);
        assertEquals(0, indicator.getWidth());
        indicator.setCount(3);
        // setCount(3) must cause a new layout for the width to become positive.
        runUntil(() -> indicator.getWidth() > 0);
        assertTrue(indicator.getWidth() > 0);
    }

    @Test
    public void wrapPageIsTheFirstItem() {
        // An empty adapter has no pages. Three items give four pages, where page 2 maps to item 2
        // and the extra page 3 maps back to item 0. A click on that extra page therefore reports
        // "click 0".
        BannerPagerAdapter adapter = new BannerPagerAdapter(listener);
        assertEquals(0, adapter.getCount());
        adapter.setNewData(new ArrayList<>(List.of(bean("x", "a"), bean("y", "b"), bean("z", "c"))));
        assertEquals(4, adapter.getCount());
        assertEquals(2, adapter.getRealPosition(2));
        assertEquals(0, adapter.getRealPosition(3));
        View wrapPage = (View) adapter.instantiateItem(new FrameLayout(activity), 3);
        wrapPage.findViewById(ResUtil.getId(activity, "item_img_content")).performClick();
        assertEquals(List.of("click 0"), heard);
    }
}
