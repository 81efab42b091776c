package com.teltatra.sdk.allin.channel.ks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.teltatra.sdk.allin.channel.ks.account.beans.LoginResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's jobs through KSSDK and its account manager, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class KSSDKLoginTest {

    private KSTestGame game;

    @Before
    public void setUp() throws Exception {
        game = new KSTestGame();
    }

    @After
    public void tearDown() {
        game.stop();
    }

    @Test
    public void loginShowsPanelAndVisitorLoginReachesGame() throws Exception {
        game.init("demo_app");
        game.login(null);
        KSTestGame.waitFor(() -> game.find("login_area") != null);

        ViewGroup main = game.find("login_area");
        assertEquals("游客登录", KSTestGame.text(main));
        ViewGroup subs = game.find("sub_login_type_area");
        assertEquals(3, subs.getChildCount());

        game.find("iv_check").performClick();
        game.find("ll_content").performClick();
        KSTestGame.waitFor(() -> !game.results.isEmpty());

        LoginResult result = game.results.get(0);
        assertEquals(1, result.getCode());
        assertNotNull(game.accounts.checkGameToken(result.getGameID(), result.getGameToken()));
        assertTrue(KSSDK.getAccountManager().isLogin());
        assertEquals(result.getGameID(), KSSDK.getAccountManager().getGameId());
    }
}
