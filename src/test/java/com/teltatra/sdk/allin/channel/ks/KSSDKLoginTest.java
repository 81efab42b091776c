/*
 * Checks the game-facing account calls of KSSDK end to end: init with a KSTestGame config, login
 * with or without a way, logout, and how server refusals and an unreachable server reach the
 * game's callback. Each test starts a fresh KSTestGame, whose constructor clears the process-wide
 * session, and reads the results its callback has collected. waitFor runs the main looper until
 * those results or views appear.
 */
package com.teltatra.sdk.allin.channel.ks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.teltatra.sdk.allin.channel.ks.account.auth.auto.AutoLoginHelper;
import com.teltatra.sdk.allin.channel.ks.account.beans.LoginResult;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.standin.AccountPaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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

    /** Opens the panel, ticks the agreement and taps the visitor button as a player does. */
    private LoginResult visitorLoginOnPanel() throws Exception {
        // tapOnPanel opens the panel with no way given, so ll_content here is the main entry,
        // which the default option makes the visitor button.
        game.tapOnPanel("ll_content");
        return game.nextResult();
    }

    @Test
    public void initGivesTheLoginWaysTheOptionTurnsOn() throws Exception {
        game.init("demo_app");
        // KSTestGame.option() puts five ways in the order but allows only four; qq has no allow
        // flag, so it is absent, and an empty name is not supported either.
        assertEquals("[\"visitor\",\"phone\",\"username\",\"wechat\"]", KSSDK.getIns().getSupportLoginTypes().toString());
        assertTrue(KSSDK.getIns().isSupportLoginType("wechat"));
        assertFalse(KSSDK.getIns().isSupportLoginType("qq"));
        assertFalse(KSSDK.getIns().isSupportLoginType(""));
    }

    @Test
    public void loginShowsPanelAndVisitorLoginReachesGame() throws Exception {
        game.init("demo_app");
        game.login(null);
        KSTestGame.waitFor(() -> game.find("login_area") != null);
        assertEquals("游客登录", KSTestGame.text(game.find("login_area")));
        ViewGroup subs = game.find("sub_login_type_area");
        // Besides the main visitor button, the sub area holds three entries.
        assertEquals(3, subs.getChildCount());

        game.find("iv_check").performClick();
        game.find("ll_content").performClick();
        KSTestGame.waitFor(() -> !game.results.isEmpty());

        LoginResult result = game.results.get(0);
        assertEquals(1, result.getCode());
        assertEquals(LoginType.VISITOR, result.getLoginType());
        assertNotNull(game.accounts.checkGameToken(result.getGameID(), result.getGameToken()));
        assertTrue(KSSDK.getAccountManager().isLogin());
        assertEquals(result.getGameID(), KSSDK.getAccountManager().getGameId());
        // A successful login removes the panel from the activity.
        assertNull(game.find("login_area"));
    }

    @Test
    public void nextStartLogsInWithTheCachedToken() throws Exception {
        game.init("demo_app");
        LoginResult first = visitorLoginOnPanel();

        // A second init in the same process keeps the token cached by the first login, so
        // login(null) signs in without showing the panel.
        game.init("demo_app");
        game.login(null);
        KSTestGame.waitFor(() -> !game.results.isEmpty());
        LoginResult auto = game.results.get(0);
        assertEquals(1, auto.getCode());
        assertTrue(auto.isAutoLogin());
        assertEquals(first.getGameID(), auto.getGameID());
        assertNotNull(game.accounts.checkGameToken(auto.getGameID(), auto.getGameToken()));
        assertNull(game.find("login_area"));
    }

    @Test
    public void logoutTellsGameAndEndsTheSession() throws Exception {
        game.init("demo_app");
        LoginResult result = visitorLoginOnPanel();
        // A one-element array lets the anonymous listener count calls, since a captured local must
        // be effectively final.
        int[] logouts = {0};
        KSSDK.getAccountManager().addAccountListener(new KSAccountCallbackManager.AccountListenerImpl() {
            @Override
            public void onLogout() {
                logouts[0]++;
            }
        });

        KSSDK.getAccountManager().logout();
        // Logout reaches the server only after looper work runs; waiting until the token no longer
        // checks out makes the asserts below see the finished state.
        KSTestGame.waitFor(() -> game.accounts.checkGameToken(result.getGameID(), result.getGameToken()) == null);

        assertEquals(1, logouts[0]);
        assertFalse(KSSDK.getAccountManager().isLogin());
        // The cached auto-login token is cleared to an empty string, not null.
        assertEquals("", AutoLoginHelper.getInstance().getCacheToken());
        assertNull(game.accounts.checkGameToken(result.getGameID(), result.getGameToken()));
    }

    @Test
    public void serverRefusalReachesGameOfADirectLogin() throws Exception {
        // An empty app id makes the server refuse with CODE_APP_ID_MISSING, and a direct login
        // hands that code and the server's message to the game.
        game.init("");
        game.login("visitor");
        KSTestGame.waitFor(() -> !game.results.isEmpty());
        assertEquals(AccountPaths.CODE_APP_ID_MISSING, game.results.get(0).getCode());
        assertEquals("app_id 不能为空", game.results.get(0).getMsg());
        assertFalse(KSSDK.getAccountManager().isLogin());
    }

    @Test
    public void serverRefusalOnThePanelShowsItsMessageAndThePanelAgain() throws Exception {
        game.init("");
        game.login(null);
        KSTestGame.waitFor(() -> game.find("login_area") != null);
        game.find("iv_check").performClick();
        game.find("ll_content").performClick();
        // On the panel the same refusal only shows as a toast; the panel stays open and the game
        // gets no result.
        KSTestGame.waitFor(() -> "app_id 不能为空".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("app_id 不能为空", ShadowToast.getTextOfLatestToast());
        assertNotNull(game.find("login_area"));
        assertTrue(game.results.isEmpty());
    }

    @Test
    public void noNetworkReachesGameAsNetworkError() throws Exception {
        game.init("demo_app");
        // Stopping the server before login leaves nothing at the configured host, and the game is
        // expected to get code -10002.
        game.stop();
        game.login("visitor");
        KSTestGame.waitFor(() -> !game.results.isEmpty());
        assertEquals(-10002, game.results.get(0).getCode());
    }
}
