/*
 * Tests the singleton KwaiFrameViewManager, which stacks KwaiFrameView instances over an activity,
 * either as children of the window's decor view or each in its own Dialog. Views are added, raised
 * with show by group and view id, hidden, finished through the back key, or removed all at once.
 * Every check runs only after the main looper is idled, since the queued adds and removals take
 * effect there. Because the manager is shared, each test starts and ends by removing all views, so
 * no stack leaks into the next test.
 */
package com.teltatra.sdk.allin.base.allinbase.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class KwaiFrameViewManagerTest {

    private final KwaiFrameViewManager manager = KwaiFrameViewManager.getInstance();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Finishes on back only when allowed; counts onDetached(). */
    static class TestView extends KwaiFrameView {
        final String id;
        /**
         * A test clears this to make the view ignore back presses, which means the manager has to
         * keep it.
         */
        boolean backFinishes = true;
        /**
         * The tests expect exactly 1 after a finish or a removal, so a second detach of the same
         * view would show up here.
         */
        int detached;

        TestView(String id) {
            // The superclass argument is null here; the root view is built from getActivity()
            // instead.
            super(null);
            this.id = id;
        }

        @Override
        protected void onBackPressed() {
            if (backFinishes) {
                finish();
            }
        }

        @Override
        protected String groupId() {
            // All test views share the group "test", so show and hide address them by this group
            // plus viewId.
            return "test";
        }

        @Override
        protected String viewId() {
            return id;
        }

        @Override
        protected void initView() {
        }

        @Override
        protected View onCreateRootView() {
            return new View(getActivity());
        }

        @Override
        protected void onDetached() {
            detached++;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs both before and after each test, so the singleton's stack is empty no matter which test
     * ran earlier.
     */
    @Before
    @After
    public void tearDown() {
        manager.removeAllViews();
        idle();
    }

    @Test
    public void stackOnDecorView() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        TestView a = new TestView("a");
        TestView b = new TestView("b");
        manager.add(activity, a);
        manager.add(activity, b);
        manager.add(activity, b); // queued twice before it is listed: attached once
        idle();
        assertSame(b, manager.getTopView());
        assertSame(decor, b.getRootView().getParent());
        // The top view's root is the last child of the decor view, so it is drawn above the
        // others.
        assertEquals(decor.getChildCount() - 1, decor.indexOfChild(b.getRootView()));

        // show raises an existing view: a goes back above b, and its root becomes the last decor
        // child again.
        manager.show("test", "a");
        idle();
        assertSame(a, manager.getTopView());
        assertEquals(decor.getChildCount() - 1, decor.indexOfChild(a.getRootView()));

        assertTrue(manager.handleBackPressed()); // a finishes
        idle();
        assertFalse(manager.contains(a));
        assertNull(a.getRootView().getParent());
        // Finishing detaches the view exactly once and takes its root out of the decor view, which
        // leaves b on top.
        assertEquals(1, a.detached);
        assertSame(b, manager.getTopView());

        // Once the only remaining view is hidden there is no visible top, so back is not consumed
        // and handleBackPressed returns false.
        manager.hide("test", "b");
        idle();
        assertNull(manager.getTopVisibleView());
        assertFalse(manager.handleBackPressed());

        // removeAllViews also detaches hidden views: b was hidden, and its count still reaches 1.
        manager.removeAllViews();
        idle();
        assertFalse(manager.contains(b));
        assertNull(b.getRootView().getParent());
        assertEquals(1, b.detached);
    }

    @Test
    public void dialogStyleBackKeyAndFinish() {
        TestView under = new TestView("u");
        TestView v = new TestView("d");
        v.backFinishes = false;
        // Both views use the dialog style, so each one gets its own Dialog, and the latest dialog
        // belongs to v.
        manager.add(activity, under, KwaiFrameView.FLAG_USE_DIALOG_STYLE | KwaiFrameView.FLAG_FULL_SCREEN);
        manager.add(activity, v, KwaiFrameView.FLAG_USE_DIALOG_STYLE | KwaiFrameView.FLAG_FULL_SCREEN);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        pressBack(dialog); // the view refuses: it stays, and so does its dialog
        assertTrue(dialog.isShowing());
        assertTrue(manager.contains(v));

        // With back now allowed, a single press finishes v and closes its dialog, while the view
        // below stays.
        v.backFinishes = true;
        pressBack(dialog);
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(manager.contains(v));
        assertTrue(manager.contains(under)); // one press closes one view
        assertEquals(1, v.detached);

        // Added again in view style, it no longer drives its old dialog.
        manager.add(activity, v);
        idle();
        manager.show("test", "d");
        idle();
        assertFalse(dialog.isShowing());
        // In view style the root sits under the activity's decor view again.
        assertSame(activity.getWindow().getDecorView(), v.getRootView().getParent());
    }

    /**
     * A back press is sent as a down event followed by an up event, and the looper is then
     * drained.
     */
    private static void pressBack(Dialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }
}
