/*
 * Robolectric tests for login through the OPPO union platform. Before each test the build
 * manufacturer is set to OPPO, and a KSTestGame is given the account-manage and login-ways server
 * paths. The SDK is then started with a panel sort holding only oppo. systemAccount replaces the
 * shadow AccountManager's accounts with one account of the OPPO type, and the oppo login reads
 * that account to sign in. The tests check the resulting server user name, reuse of the login
 * history by the same system account, and the refusal once the system account changes.
 */
package com.teltatra.sdk.allin.channel.ks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.teltatra.sdk.allin.channel.ks.account.auth.history.HistoryLoginPresenter;
import com.teltatra.sdk.allin.channel.ks.account.beans.LoginResult;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.union.oppo.OppoUnionPlatformImpl;
import com.teltatra.sdk.allin.standin.AccountManagePaths;
import com.teltatra.sdk.allin.standin.AccountPaths;
import com.teltatra.sdk.allin.standin.LoginWaysPaths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/**
 * The OPPO union platform on an OPPO phone: UnionPlatformManager loads the platform once per
 * process, so these tests run in a sandbox of their own (a config no other test class has) where
 * the phone is an OPPO one before the SDK first looks; everywhere else the plain channel stays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.teltatra.sdk.allin.channel.ks.union.oppo")
public class UnionPlatformTest {

    private KSTestGame game;

    @Before
    public void setUp() throws Exception {
        ShadowBuild.setManufacturer("OPPO");
        game = new KSTestGame();
        // The manage paths are installed first, and their return value is handed to
        // LoginWaysPaths.
        LoginWaysPaths.install(game.server, game.accounts, AccountManagePaths.install(game.server, game.accounts));
        KSSDK.getIns().init(RuntimeEnvironment.getApplication(), game.config("demo_app")
                .setAllinOption(new JSONObject().put("login_panel_sort", new JSONArray("[\"oppo\"]"))));
    }

    @After
    public void tearDown() {
        game.stop();
    }

    /** The phone's OPPO system account: only this one is signed in. */
    private static void systemAccount(String name) {
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        // Clearing first leaves exactly one account, so calling this again with another name swaps
        // the signed-in user rather than adding a second one.
        shadowOf(manager).removeAllAccounts();
        shadowOf(manager).addAccount(new Account(name, OppoUnionPlatformImpl.ACCOUNT_TYPE));
    }

    @Test
    public void oppoLogsInWithTheSystemAccountWhoseHistoryOnlyItMayUse() throws Exception {
        systemAccount("oppo-acc-1");
        // Tapping the main row starts the oppo login, and the result's own message is shown if its
        // code is not 1.
        game.tapOnPanel("ll_content");
        LoginResult first = game.nextResult();
        assertEquals(first.getMsg(), 1, first.getCode());
        assertEquals(LoginType.OPPO, first.getLoginType());
        AccountPaths.Account account = game.accounts.checkGameToken(first.getGameID(), first.getGameToken());
        assertNotNull(account);
        // The server names the account with an oppo prefix followed by the system account's name.
        assertEquals("oppo/oppo-acc-1", account.userName);

        KSSDK.getAccountManager().logout();
        // After logout, with the same system account still present, tv_login logs back in to the
        // same game ID.
        game.tapOnPanel("tv_login");
        assertEquals(first.getGameID(), game.nextResult().getGameID());

        KSSDK.getAccountManager().logout();
        // With a different system account, the earlier entry must not be used: the history
        // empties, a toast appears and the game gets no result.
        systemAccount("oppo-acc-2");
        game.tapOnPanel("tv_login");
        KSTestGame.waitFor(() -> HistoryLoginPresenter.getInstance().getLoginAccountInfo().isEmpty());
        assertEquals("登录信息已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(game.results.isEmpty());
    }

    @Test
    public void withoutASystemAccountLoginAnswers10060() throws Exception {
        // systemAccount is never called in this test, so there is no OPPO account and login ends
        // with 10060.
        game.login(null);
        assertEquals(10060, game.nextResult().getCode());
    }
}
