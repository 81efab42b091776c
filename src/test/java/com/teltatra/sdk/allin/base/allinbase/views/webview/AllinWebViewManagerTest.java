/*
 * Checks how AllinWebViewManager opens a page for each container type. UNSET starts
 * ContainerActivity with an id in the intent, and the manager keeps the styled web view under that
 * id until the page closes. VIEW puts a ContainerFrameView over the game through
 * KwaiFrameViewManager and starts no activity. An AllinWebViewConfig built with listeners also
 * opens in ContainerActivity and reports both the web view it made and the activity's finish.
 * Observer callbacks are recorded in events so their order can be compared, and tearDown clears
 * the shared frame view stack.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameViewManager;
import com.teltatra.sdk.allin.base.allinbase.views.webview.configs.AllinWebViewConfig;
import com.teltatra.sdk.allin.base.allinbase.views.webview.configs.WebViewConfig;
import com.teltatra.sdk.allin.base.allinbase.views.webview.container.ContainerActivity;
import com.teltatra.sdk.allin.base.allinbase.views.webview.container.ContainerFrameView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.container.ContainerType;
import com.teltatra.sdk.allin.base.allinbase.views.webview.observer.ContainerObserver;
import com.teltatra.sdk.allin.base.allinbase.views.webview.proxys.ContainerObserverProxy;
import com.teltatra.sdk.allin.base.allinbase.views.webview.styleable.simple.SimpleTitleBarWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.styleable.simple.TitleBarConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AllinWebViewManagerTest {

    /**
     * Only compared with the last URL the shadow WebView was asked to load.
     */
    private static final String URL = "https://h5.example.test/service";

    /**
     * A fresh plain activity per test plays the game that opens the pages.
     */
    private Activity game;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        KwaiFrameViewManager.getInstance().removeAllViews();
        shadowOf(getMainLooper()).idle();
    }

    /** A plain ContainerObserver (no proxy), as a caller may pass to setContainerObserver. */
    private WebViewConfig config(ContainerType type) {
        return new WebViewConfig().setUrl(URL).setContainerType(type).setContainerObserver(new ContainerObserver() {
            @Override
            public boolean onBackPressed(AllinWebView v) {
                return false;
            }

            @Override
            public void onFinish() {
                events.add("finish");
            }

            @Override
            public void onContainerDestroy() {
                events.add("destroy");
            }
        });
    }

    /**
     * Takes the intent the game started, checks that it targets ContainerActivity, and runs that
     * activity through setup with it, because Robolectric records started activities without
     * launching them; the intent is consumed here.
     */
    private ActivityController<ContainerActivity> launchStartedContainer() {
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ContainerActivity.class, started).setup();
    }

    @Test
    public void unsetContainerOpensStyleableInContainerActivity() {
        SimpleTitleBarWebView page = new SimpleTitleBarWebView(game, config(ContainerType.UNSET), new TitleBarConfig());
        AllinWebViewManager.getInstance().openWebView(game, page);

        // peek leaves the intent in place for launchStartedContainer, which consumes it.
        Intent started = shadowOf(game).peekNextStartedActivity();
        String id = started.getStringExtra(ContainerActivity.STYLED_WEBVIEW_ID);
        // The manager keeps the page under the id carried in the intent extra, so the container
        // can look it up.
        assertSame(page, AllinWebViewManager.getInstance().getStyleableWebView(id));
        ContainerActivity container = launchStartedContainer().get();
        // Once the activity is set up, the styled root hangs in its window.
        assertSame(container.getWindow().getDecorView(), page.getStyledRootView().getRootView());
        // The URL from the config is loaded into the inner WebView.
        assertEquals(URL, shadowOf(page.getAllinWebView().getWebView()).getLastLoadedUrl());

        // A bridge closing the page closes the activity; the config's observer hears of it.
        page.getAllinWebView().closeContainer();
        shadowOf(getMainLooper()).idle();
        assertTrue(container.isFinishing());
        // Closing drops the entry for the id, so a later lookup returns null.
        assertNull(AllinWebViewManager.getInstance().getStyleableWebView(id));
        // Only the first event is checked here, and finish comes first.
        assertEquals("finish", events.get(0));
    }

    @Test
    public void viewContainerOpensStyleableOverTheGame() {
        SimpleTitleBarWebView page = new SimpleTitleBarWebView(game, config(ContainerType.VIEW), new TitleBarConfig());
        AllinWebViewManager.getInstance().openWebView(game, page);
        shadowOf(getMainLooper()).idle();

        // VIEW wraps the page in a ContainerFrameView on top of the manager's stack, inside the
        // game's own window, and starts no activity.
        assertTrue(KwaiFrameViewManager.getInstance().getTopView() instanceof ContainerFrameView);
        assertSame(game.getWindow().getDecorView(), page.getStyledRootView().getRootView());
        assertNull(shadowOf(game).getNextStartedActivity());

        page.getAllinWebView().closeContainer();
        shadowOf(getMainLooper()).idle();
        assertNull(page.getStyledRootView().getParent());
        // In a view container, finish is followed by destroy, in that order.
        assertEquals("[finish, destroy]", events.toString());
    }

    @Test
    public void configOpensInContainerActivityAndBackCloses() {
        // A one-slot array lets the lambda hand the web view out, since a lambda can capture only
        // effectively final locals.
        final AllinWebView[] added = new AllinWebView[1];
        AllinWebViewConfig config = new AllinWebViewConfig.Builder()
                .setUrl(URL)
                .setTitle("title")
                .setAddAllinWebViewListener(v -> added[0] = v)
                .setAllinWebActivityFinishListener(() -> events.add("closed"))
                .build();
        AllinWebViewManager.getInstance().openWebView(game, config);

        ContainerActivity container = launchStartedContainer().get();
        assertNotNull(added[0]);
        // The listener receives the same AllinWebView that the container holds.
        assertSame(added[0], container.getAllinWebView());

        // Back finishes the activity, and the finish listener has already run by the time the call
        // returns, with no idle in between.
        container.onBackPressed();
        assertTrue(container.isFinishing());
        assertEquals("[closed]", events.toString());
    }

    @Test
    public void containerActivityReportsTheKeyboardToTheObserver() {
        // This ContainerObserverProxy overrides only the keyboard callback.
        WebViewConfig config = new WebViewConfig().setUrl(URL).setContainerObserver(new ContainerObserverProxy() {
            @Override
            public void onKeyBoardStatusChange(boolean visible) {
                events.add("keyboard " + visible);
            }
        });
        // No container type is set, and the page still starts ContainerActivity, which
        // launchStartedContainer asserts.
        AllinWebViewManager.getInstance().openWebView(game, new SimpleTitleBarWebView(game, config, new TitleBarConfig()));
        launchStartedContainer();
        shadowOf(getMainLooper()).idle();
        // The first layout of the content view tells the observer that no keyboard is shown.
        assertEquals("keyboard false", events.get(0));
    }
}
