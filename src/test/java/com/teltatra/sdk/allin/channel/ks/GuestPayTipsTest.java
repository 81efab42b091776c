/*
 * Drives the guest pay tip through AccountTestGame: a visitor logs in, the game calls
 * showGuestPayTipsDialog, and the tests wait on the tip's text appearing or staying absent. One
 * test binds WeChat from the tip and then checks that the tip does not come back even after the
 * binding is removed. The other shows that a bound way keeps the tip away until that binding is
 * removed.
 */
package com.teltatra.sdk.allin.channel.ks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The guest pay tip: once, to a visitor with nothing bound; its right button opens the account
 * manager.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestPayTipsTest {

    private AccountTestGame game;

    @Before
    public void setUp() throws Exception {
        game = new AccountTestGame();
    }

    @After
    public void tearDown() throws Exception {
        game.stop();
    }

    @Test
    public void visitorSeesTheTipOnceAndBindsFromIt() throws Exception {
        String gameId = game.login("visitor").getGameID();

        KSSDK.getIns().showGuestPayTipsDialog();
        AccountTestGame.waitFor(() -> game.text("继续充值") != null);
        game.text("去绑定").performClick();
        AccountTestGame.waitFor(() -> game.text("微信") != null);
        // Binding in the account manager closes it and the tip.
        ((ViewGroup) game.text("微信").getParent()).getChildAt(2).performClick();
        AccountTestGame.waitFor(() -> game.text("微信") == null);
        assertNull(game.text("继续充值"));
        assertEquals("wechat_player", game.accounts.account(gameId).platformAccounts.get("wechat"));

        // Nothing bound again, but the tip was shown once already.
        game.accounts.account(gameId).platformAccounts.remove("wechat");
        KSSDK.getIns().showGuestPayTipsDialog();
        // settle is used rather than waitFor because the tip is expected never to appear, so there
        // is no condition to wait on.
        AccountTestGame.settle();
        assertNull(game.text("继续充值"));
    }

    @Test
    public void noTipForAnAccountWithABoundWay() throws Exception {
        String gameId = game.login("visitor").getGameID();
        // Putting a platform account straight into the server's record makes the visitor count as
        // bound without going through any screen.
        game.accounts.account(gameId).platformAccounts.put("qq", "QQ用户");
        KSSDK.getIns().showGuestPayTipsDialog();
        AccountTestGame.settle();
        assertNull(game.text("继续充值"));
        game.accounts.account(gameId).platformAccounts.remove("qq");
        KSSDK.getIns().showGuestPayTipsDialog();
        // The tip still shows here because the first call showed nothing, so the show-once rule
        // has not been used up yet.
        AccountTestGame.waitFor(() -> game.text("继续充值") != null);
        assertNotNull(game.text("继续充值"));
    }
}
