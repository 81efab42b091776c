/*
 * Drives AllinCommonDialog through the shared KwaiFrameViewManager. The helper builds a dialog
 * with a title, a message and two buttons; each button's listener records its name in clicks and
 * finishes the dialog. The helper then adds the dialog over the activity and idles the main
 * looper. The tests find buttons by their text in the decor view, tap them and check which dialog
 * is gone. Another test checks that back closes a dialog only when it is cancelable.
 */
package com.teltatra.sdk.allin.base.allinbase.views.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameViewManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AllinCommonDialogTest {

    private final KwaiFrameViewManager manager = KwaiFrameViewManager.getInstance();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Holds the button names in click order; toString gives the "[yes, no]" form that the asserts
     * compare.
     */
    private final List<String> clicks = new ArrayList<>();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        manager.removeAllViews();
        idle();
    }

    private AllinCommonDialog show(boolean cancelable) {
        AllinCommonDialog dialog = new AllinCommonDialog.Builder()
                .setTitle("Title")
                .setMessage("Message")
                .setCancelable(cancelable)
                .setPositiveButton("Yes", d -> {
                    clicks.add("yes");
                    d.finish();
                })
                .setNegativeButton("No", d -> {
                    clicks.add("no");
                    d.finish();
                })
                .create();
        manager.add(activity, dialog);
        idle();
        return dialog;
    }

    /**
     * Searches the whole decor view by text, so with two dialogs sharing the same texts, the
     * choice of match decides which one gets tapped; returns null once the text is gone.
     */
    private View find(String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(found.size() - 1); // the topmost
    }

    @Test
    public void buttonsReachTheirListenersAndClose() {
        AllinCommonDialog first = show(false);
        AllinCommonDialog second = show(false);
        // The dialog added second is on top.
        assertSame(second, manager.getTopView());

        find("Yes").performClick(); // the top one: the other dialog, same texts, stays
        idle();
        assertEquals("[yes]", clicks.toString());
        assertFalse(manager.contains(second));
        assertTrue(manager.contains(first));

        find("No").performClick();
        idle();
        assertEquals("[yes, no]", clicks.toString());
        assertFalse(manager.contains(first));
        // With both dialogs finished, no view under the decor view shows the title text any more.
        assertEquals(null, find("Title"));
    }

    @Test
    public void backClosesOnlyWhenCancelable() {
        AllinCommonDialog fixed = show(false);
        // The dialog is not cancelable, so back leaves it in place.
        manager.handleBackPressed();
        idle();
        assertTrue(manager.contains(fixed));
        // Cleared here so the cancelable dialog is the only one on the stack for the next check.
        manager.removeAllViews();

        AllinCommonDialog cancelable = show(true);
        manager.handleBackPressed();
        idle();
        assertFalse(manager.contains(cancelable));
        // Back closes the cancelable dialog without going through either button listener, so
        // clicks stays empty.
        assertTrue(clicks.isEmpty());
    }
}
