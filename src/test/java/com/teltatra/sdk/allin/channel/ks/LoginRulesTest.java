/*
 * Robolectric tests that drive the KS SDK login flow through a KSTestGame harness and check what
 * the game receives. Each test starts the SDK for an app id, sometimes with its own allin option,
 * then begins login. It waits for panel views by id name and clicks them. It then checks the
 * LoginResult list the game collects, the latest toast, the auto-login cache and the sorted login
 * types from LoginTypeUtil. A new KSTestGame is built before each test and stopped after it, so
 * results and server records never carry over between tests.
 */
package com.teltatra.sdk.allin.channel.ks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.teltatra.sdk.allin.channel.ks.account.auth.auto.AutoLoginHelper;
import com.teltatra.sdk.allin.channel.ks.account.utils.LoginTypeUtil;
import com.teltatra.sdk.allin.channel.ks.configs.KSConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Rules the login jobs rest on: result codes, the auto-login cache, login type order and filters.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    /**
     * Per-test harness that collects results, holds the server's account records and finds panel
     * views by id name.
     */
    private KSTestGame game;

    @Before
    public void setUp() throws Exception {
        game = new KSTestGame();
    }

    @After
    public void tearDown() {
        // Runs after every test, including a failed one, so the next test gets a KSTestGame of its
        // own.
        game.stop();
    }

    @Test
    public void closingThePanelGivesTheGameCancel() throws Exception {
        game.init("demo_app");
        // A null list sets no game-chosen ways, unlike the list passed in
        // gameListLimitsThePanelToItsWays.
        game.login(null);
        // The panel appears only after login starts, so the test polls for the button instead of
        // finding it at once.
        KSTestGame.waitFor(() -> game.find("close_btn") != null);
        game.find("close_btn").performClick();
        KSTestGame.waitFor(() -> !game.results.isEmpty());
        // The first result must carry 10001, so no success may arrive before the close.
        assertEquals(10001, game.results.get(0).getCode());
    }

    @Test
    public void refusedCachedTokenIsDroppedAndThePanelShown() throws Exception {
        game.init("demo_app");
        game.login(null);
        // Ticks the agreement and taps the main row, which completes a first login and leaves a
        // token in the auto-login cache.
        KSTestGame.waitFor(() -> game.find("iv_check") != null);
        game.find("iv_check").performClick();
        game.find("ll_content").performClick();
        KSTestGame.waitFor(() -> !game.results.isEmpty());
        // Takes the result out and clears that game ID's refresh tokens on the server, so the
        // cached token is refused on the next start.
        game.accounts.account(game.results.remove(0).getGameID()).refreshTokens.clear();

        // On this second start the cached token is tried and refused, so the login panel must
        // appear instead of a result.
        game.init("demo_app");
        game.login(null);
        KSTestGame.waitFor(() -> game.find("login_area") != null);

        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        // The refused token is wiped from AutoLoginHelper, and the game receives no result for the
        // failed attempt.
        assertEquals("", AutoLoginHelper.getInstance().getCacheToken());
        assertTrue(game.results.isEmpty());
    }

    @Test
    public void aNewVisitorSeesTheVoucherBeforeTheResult() throws Exception {
        // With enable_anonymous_account_screenshot on, a new visitor first sees a view with
        // btn_login and tv_game_id, and the result is held back until btn_login is tapped.
        JSONObject option = KSTestGame.option().put("enable_anonymous_account_screenshot", true);
        KSSDK.getIns().init(RuntimeEnvironment.getApplication(), game.config("demo_app").setAllinOption(option));
        game.login(null);
        KSTestGame.waitFor(() -> game.find("iv_check") != null);
        game.find("iv_check").performClick();
        game.find("ll_content").performClick();
        KSTestGame.waitFor(() -> game.find("btn_login") != null);
        assertTrue(game.results.isEmpty());
        // Read before the tap so it can be matched against the game ID in the result that follows.
        String shownGameId = KSTestGame.text(game.find("tv_game_id"));

        game.find("btn_login").performClick();
        KSTestGame.waitFor(() -> !game.results.isEmpty());
        assertEquals(shownGameId, game.results.get(0).getGameID());
    }

    @Test
    public void gameListLimitsThePanelToItsWays() throws Exception {
        game.init("demo_app");
        // Although wechat comes first in the list, the main area shows the visitor label and
        // WeChat becomes the only sub entry.
        game.login(Arrays.asList("wechat", "visitor"));
        KSTestGame.waitFor(() -> game.find("login_area") != null);
        assertEquals("游客登录", KSTestGame.text(game.find("login_area")));
        ViewGroup subs = game.find("sub_login_type_area");
        assertEquals(1, subs.getChildCount());
        assertEquals("微信", KSTestGame.text(subs.getChildAt(0)));
    }

    @Test
    public void panelOrderFollowsTheOptionWithoutWaysTurnedOff() throws Exception {
        // The sort asks for wechat, qq and visitor, but qq is absent from the result, so ways the
        // config turns off are dropped while the remaining order is kept.
        JSONObject option = KSTestGame.option().put("login_panel_sort", new JSONArray("[\"wechat\",\"qq\",\"visitor\"]"));
        KSConfig config = game.config("demo_app").setAllinOption(option);
        KSSDK.getIns().init(RuntimeEnvironment.getApplication(), config);
        assertEquals(Arrays.asList("wechat", "visitor"), LoginTypeUtil.getSupportedLoginTypesSorted());
    }

    @Test
    public void aStartWithoutTheOptionKeepsTheLastWays() throws Exception {
        game.init("demo_app");
        // A second start with a null option keeps the four ways from the earlier start, in that
        // order, and phone still resolves.
        KSSDK.getIns().init(RuntimeEnvironment.getApplication(), game.config("demo_app").setAllinOption(null));
        assertEquals("[\"visitor\",\"phone\",\"username\",\"wechat\"]", KSSDK.getIns().getSupportLoginTypes().toString());
        assertNotNull(LoginTypeUtil.supportLoginType("phone"));
    }
}
