/*
 * Tests KSSDK.openReview against the TapTap review and login classes. TapTap counts as installed
 * only when the package manager knows the "com.taptap" package. The listener's answer is returned
 * from openReview directly, so these tests rely on the listener being called before openReview
 * returns. Failures come back as code 20053 with a message, together with a toast that the main
 * looper must be idled to show.
 */
package com.teltatra.sdk.allin.channel.ks.review;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.taptap.sdk.login.TapTapLogin;
import com.taptap.sdk.review.TapTapReview;
import com.teltatra.sdk.allin.channel.ks.KSSDK;
import com.teltatra.sdk.allin.channel.ks.interfaces.OnOpenReviewListener;
import com.teltatra.sdk.allin.channel.ks.user.usercenter.UserCenterGame;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Properties;

/**
 * The game asks for a review (KSSDK.openReview): TapTap's review page, after a TapTap sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TapTapReviewTest {

    private UserCenterGame game;
    private String result;

    @Before
    public void setUp() throws Exception {
        Properties properties = new Properties();
        properties.setProperty("taptap_client_id", "tap_client");
        properties.setProperty("taptap_client_token", "tap_token");
        // An empty option plus the TapTap client id and token properties, which the review path
        // reads from the game's properties.
        game = new UserCenterGame(new JSONObject(), properties);
    }

    @After
    public void tearDown() {
        game.stop();
    }

    private String openReview() {
        // Cleared first so that a listener that did not fire shows up as null instead of a stale
        // answer.
        result = null;
        KSSDK.getIns().openReview(new OnOpenReviewListener() {
            @Override
            public void onSuccess() {
                result = "ok";
            }

            @Override
            public void onFailed(int code, String msg) {
                result = code + ":" + msg;
            }
        });
        return result;
    }

    @Test
    public void withTapTapInstalledTheReviewOpensOnceThePlayerSignsIn() throws Exception {
        PackageInfo tapTap = new PackageInfo();
        tapTap.packageName = "com.taptap";
        // Registering a package named "com.taptap" with Robolectric's package manager is what
        // makes TapTap count as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(tapTap);
        // The opened count is compared relative to this starting value rather than from zero.
        int opened = TapTapReview.getOpenedCount();

        // Makes the next TapTap sign-in refuse, so the review fails with the refusal message.
        TapTapLogin.userAnswers(false);
        assertEquals("20053:TapTap login failed: the user refused the authorization", openReview());
        // The toast is posted to the main looper, so it only exists after the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("TapTap授权失败，请重试", ShadowToast.getTextOfLatestToast());

        TapTapLogin.userAnswers(true);
        assertEquals("ok", openReview());
        // Signed in to TapTap now: the next review needs no sign-in.
        assertEquals("ok", openReview());
        // The refused attempt opened nothing, and the two successful reviews opened the page
        // twice, giving opened + 2.
        assertEquals(opened + 2, TapTapReview.getOpenedCount());
    }

    @Test
    public void withoutTapTapThereIsNoReview() throws Exception {
        // Without the package the same code 20053 comes back, with a different message, before any
        // sign-in is tried.
        assertEquals("20053:TapTap not installed", openReview());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请安装TapTap客户端", ShadowToast.getTextOfLatestToast());
    }
}
