/*
 * Robolectric test of KSUserInfoManager.requestUserInfo against an AccountTestGame. A visitor logs
 * in and its user info is fetched and checked. After logout, the same game id and token must be
 * refused with an error code.
 */
package com.teltatra.sdk.allin.channel.ks.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.teltatra.sdk.allin.channel.ks.AccountTestGame;
import com.teltatra.sdk.allin.channel.ks.KSSDK;
import com.teltatra.sdk.allin.channel.ks.account.beans.LoginResult;
import com.teltatra.sdk.allin.channel.ks.user.infos.AllinUserInfo;
import com.teltatra.sdk.allin.channel.ks.user.interfaces.QueryUserInfoListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class KSUserInfoManagerTest {

    private AccountTestGame game;
    /**
     * One-slot holder written by the listener callbacks and polled by waitFor. A success stores
     * the info object and a failure stores the Integer code, so ask returns either.
     */
    private final Object[] answer = new Object[1];

    @Before
    public void setUp() throws Exception {
        game = new AccountTestGame();
    }

    @After
    public void tearDown() throws Exception {
        game.stop();
    }

    private Object ask(String gameId, String gameToken) throws Exception {
        // Cleared first, since waitFor ends on any non-null value and a leftover answer from the
        // previous call would end it at once.
        answer[0] = null;
        KSUserInfoManager.getInstance().requestUserInfo("demo_app", gameId, gameToken, new QueryUserInfoListener() {
            @Override
            public void onSuccess(AllinUserInfo info) {
                answer[0] = info;
            }

            @Override
            public void onFailed(int code, String msg) {
                answer[0] = code;
            }
        });
        AccountTestGame.waitFor(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void loggedInVisitorGetsItsInfoAndLoggedOutSessionIsRefused() throws Exception {
        LoginResult login = game.login("visitor");

        AllinUserInfo info = (AllinUserInfo) ask(login.getGameID(), login.getGameToken());
        assertEquals(login.getGameID(), info.getGameId());
        assertEquals(Collections.singletonList("ks_game_cloud"), info.getBindChannelList());
        assertEquals(Collections.singleton("ks_game_cloud"), info.getPlatformAccount().keySet());
        assertNull(info.getPassportAccount());

        KSSDK.getAccountManager().logout();
        // Waits until the account service no longer accepts the token, since logout does not
        // finish before returning and asking earlier could still succeed.
        AccountTestGame.waitFor(() -> game.accounts.checkGameToken(login.getGameID(), login.getGameToken()) == null);
        assertEquals(100201106, ask(login.getGameID(), login.getGameToken()));
    }
}
