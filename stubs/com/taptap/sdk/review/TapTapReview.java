package com.taptap.sdk.review;

import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.login.TapTapLogin;

/**
 * Stand-in of TapTap SDK v4's review (com.taptap.sdk.review.TapTapReview): not the real SDK, which
 * opens the game's review page in the TapTap app. It refuses, as the real one does, before
 * TapTapSdk.init or without a signed-in TapTap user, and otherwise counts the pages opened.
 */
public class TapTapReview {

    private static volatile int sOpenedCount;

    public static void openReview() {
        if (TapTapSdk.getOptions() == null) {
            throw new IllegalStateException("TapTapSdk is not initialized");
        }
        if (TapTapLogin.getCurrentTapAccount() == null) {
            throw new IllegalStateException("no TapTap user signed in");
        }
        // Only counts here; no review page is shown as in the real SDK.
        sOpenedCount++;
    }

    /**
     * How many review pages were opened.
     */
    public static int getOpenedCount() {
        return sOpenedCount;
    }
}
