/*
 * Tests the logoff (account deletion) path that the game starts with
 * KSSDK.getAccountManager().logoff(). setUp registers a listener that records logoff results and
 * logout calls into two lists, and tearDown removes it again. The main test opens the logoff page
 * and posts the page's own logoff request with OkHttp. It then fires the page's jsbridge notice
 * and checks the callbacks, the login state and the page closing. A second login of the same
 * visitor must then offer to revoke the logoff. The other test shows that a logoff without a login
 * is refused at once.
 */
package com.teltatra.sdk.allin.channel.ks.logoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;

import com.teltatra.sdk.allin.base.allinbase.views.view.KwaiWebView;
import com.teltatra.sdk.allin.channel.ks.AccountTestGame;
import com.teltatra.sdk.allin.channel.ks.KSAccountCallbackManager;
import com.teltatra.sdk.allin.channel.ks.KSSDK;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.webview.KSWebViewActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Logoff (account deletion) as the game starts it, through the logoff page.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoffAccountManagerTest {

    private AccountTestGame game;
    /**
     * Filled by the listener, and read after a waitFor because the callbacks arrive
     * asynchronously.
     */
    private final List<LogoffResult> logoffs = new ArrayList<>();
    private final List<String> logouts = new ArrayList<>();
    private KSAccountCallbackManager.AccountListenerImpl listener;

    @Before
    public void setUp() throws Exception {
        game = new AccountTestGame();
        listener = new KSAccountCallbackManager.AccountListenerImpl() {
            @Override
            public void onLogout() {
                logouts.add("logout");
            }

            @Override
            public void onLogoffResult(LogoffResult result) {
                logoffs.add(result);
            }
        };
        // The account manager is reached statically, so the listener stays registered past this
        // test unless tearDown removes it.
        KSSDK.getAccountManager().addAccountListener(listener);
    }

    @After
    public void tearDown() throws Exception {
        KSSDK.getAccountManager().removeAccountListener(listener);
        game.stop();
    }

    @Test
    public void logoffThroughThePageReachesTheGameAndTheNextLoginAsksToRevoke() throws Exception {
        String gameId = game.login("visitor").getGameID();
        KSSDK.getAccountManager().logoff();
        AccountTestGame.waitFor(() -> shadowOf(game.activity).peekNextStartedActivity() != null);
        KSWebViewActivity page = Robolectric.buildActivity(KSWebViewActivity.class,
                shadowOf(game.activity).getNextStartedActivity()).setup().get();
        int id = page.getResources().getIdentifier("webview", "id", page.getPackageName());
        WebView web = ((KwaiWebView) page.findViewById(id)).getWebView();
        String url = shadowOf(web).getLastLoadedUrl();
        // Only the prefix is checked because the traceId value varies from run to run.
        assertTrue(url, url.startsWith(game.server.baseUrl() + "/account/logoff?platform=ks_game_cloud&traceId="));

        // The page: the player confirms, the page logs the account off with the cookies the SDK
        // gave it, then tells the SDK.
        Request request = new Request.Builder().url(game.server.baseUrl() + "/game/logoff")
                .header("Cookie", CookieManager.getInstance().getCookie(url)).post(RequestBody.create(new byte[0])).build();
        // Posts an empty body with the cookies that CookieManager holds for the logoff page url.
        // This is the session the SDK handed to the page, and a "result" of 1 is the server's
        // success answer.
        assertEquals(1, new JSONObject(new OkHttpClient().newCall(request).execute().body().string()).getInt("result"));
        // Only after the server-side logoff does the page's jsbridge notice reach the SDK, which
        // then reports the result to the game.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jsbridge://logoutAccountResult");
        AccountTestGame.waitFor(() -> !logoffs.isEmpty());

        assertEquals(1, logoffs.get(0).getCode());
        assertEquals(LoginType.VISITOR, logoffs.get(0).getLoginType());
        // A logoff also counts as a logout: exactly one onLogout call, and the SDK reports that no
        // one is logged in.
        assertEquals(1, logouts.size());
        assertFalse(KSSDK.getAccountManager().isLogin());
        assertTrue(page.isFinishing());

        // The same visitor comes back: the login asks first, and revoking logs in.
        KSSDK.getAccountManager().login(game.activity, "visitor", game.results::add);
        // Logging in again as the same visitor does not complete at once; it first shows the
        // "撤销注销并登录" button.
        AccountTestGame.waitFor(() -> game.text("撤销注销并登录") != null);
        game.text("撤销注销并登录").performClick();
        // The list already holds the first login's result, so the revoke login is the second
        // entry.
        AccountTestGame.waitFor(() -> game.results.size() == 2);
        assertEquals(1, game.results.get(1).getCode());
        assertEquals(gameId, game.results.get(1).getGameID());
        // The revoke clears the account's pending logoff in the test server's store and keeps the
        // same game id.
        assertFalse(game.accounts.account(gameId).logoffPending);
    }

    @Test
    public void logoffIsRefusedWhenNotLoggedIn() throws Exception {
        KSSDK.getAccountManager().logoff();
        AccountTestGame.waitFor(() -> !logoffs.isEmpty());
        // With no login the listener receives code 10004 and no logoff page is started.
        assertEquals(10004, logoffs.get(0).getCode());
        assertNull(shadowOf(game.activity).getNextStartedActivity());
    }
}
