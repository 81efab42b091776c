/*
 * Throttles repeated actions keyed by a group and key pair, using one process-wide map of last
 * accepted times; the synchronized method guards the map through the class lock.
 */
package com.teltatra.sdk.allin.base.allinbase.interfaces;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * 防重复点击 by name, for calls that have no listener instance (e.g. web bridges).
 */
public final class SingleClickUtils {

    private static final Map<String, Long> LAST_CLICK_TIMES = new HashMap<>();

    private SingleClickUtils() {
    }

    /**
     * @return true when the same (group, key) was hit less than
     * {@link SingleClickListener#MIN_CLICK_DELAY_TIME} ms ago; only a hit that passes is recorded
     */
    public static synchronized boolean isFastClick(String group, String key) {
        // The key is group + "/" + key, so ("pay", "open") is tracked as "pay/open"; a null group
        // or key takes part as the text "null".
        String id = group + "/" + key;
        long now = SystemClock.elapsedRealtime();
        Long last = LAST_CLICK_TIMES.get(id);
        if (last != null && now - last < SingleClickListener.MIN_CLICK_DELAY_TIME) {
            return true;
        }
        // A rejected hit leaves the stored time unchanged, so the window always runs from the last
        // accepted hit.
        LAST_CLICK_TIMES.put(id, now);
        return false;
    }
}
