/*
 * Checks click debouncing on the Robolectric main looper. Each SingleClickListener instance keeps
 * its own timing, and SingleClickUtils.isFastClick times each group and key pair separately.
 * Idling the looper for MIN_CLICK_DELAY_TIME advances the clock far enough for clicks to pass
 * again.
 */
package com.teltatra.sdk.allin.base.allinbase.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SingleClickListenerTest {

    private final List<String> clicks = new ArrayList<>();

    /**
     * Records its name on each accepted click and then clicks the nested listener, so one outer
     * click shows whether the separately timed inner one also fires.
     */
    private SingleClickListener listener(String name, SingleClickListener nested) {
        return new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                clicks.add(name);
                if (nested != null) {
                    nested.onClick(v);
                }
            }
        };
    }

    @Test
    public void debouncesPerInstance() {
        SingleClickListener inner = listener("inner", null);
        SingleClickListener outer = listener("outer", inner);
        outer.onClick(null);
        outer.onClick(null); // too soon for outer
        assertEquals("[outer, inner]", clicks.toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SingleClickListener.MIN_CLICK_DELAY_TIME));
        // Past the delay, outer accepts again, and inner, untouched since its first click, accepts
        // too.
        outer.onClick(null);
        assertEquals("[outer, inner, outer, inner]", clicks.toString());
    }

    @Test
    public void fastClickByGroupAndKey() {
        assertFalse(SingleClickUtils.isFastClick("platform", "bind"));
        // Repeating the same group and key at once counts as fast, while another key in the same
        // group has its own timing.
        assertTrue(SingleClickUtils.isFastClick("platform", "bind"));
        assertFalse(SingleClickUtils.isFastClick("platform", "other"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SingleClickListener.MIN_CLICK_DELAY_TIME));
        assertFalse(SingleClickUtils.isFastClick("platform", "bind"));
    }
}
