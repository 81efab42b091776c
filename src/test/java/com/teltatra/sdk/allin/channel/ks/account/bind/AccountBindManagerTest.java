/*
 * Robolectric tests for the account manager's bindAccount and unbindAccount, driven through an
 * AccountTestGame that logs in, fills the phone and code views, and exposes the server's account
 * records. The bind and unbind helpers call the manager, wait until one more BindResult has
 * arrived, and return that result's code, so several calls in one test read their results in
 * order. Results are kept in a list for each test instance, and the harness is stopped after every
 * test.
 */
package com.teltatra.sdk.allin.channel.ks.account.bind;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.teltatra.sdk.allin.channel.ks.AccountTestGame;
import com.teltatra.sdk.allin.channel.ks.KSSDK;
import com.teltatra.sdk.allin.channel.ks.account.auth.auto.AutoLoginHelper;
import com.teltatra.sdk.allin.channel.ks.account.beans.BindResult;
import com.teltatra.sdk.allin.channel.ks.account.beans.LoginResult;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.helpers.VerifyCodeHelper;
import com.teltatra.sdk.allin.standin.AccountManagePaths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The game's bind and unbind calls, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountBindManagerTest {

    private AccountTestGame game;
    private final List<BindResult> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        game = new AccountTestGame();
    }

    @After
    public void tearDown() throws Exception {
        game.stop();
    }

    private int bind(String type) throws Exception {
        // The count from before the call locates the new result, whatever results came earlier.
        int before = results.size();
        KSSDK.getAccountManager().bindAccount(type, results::add);
        AccountTestGame.waitFor(() -> results.size() > before);
        return results.get(before).getCode();
    }

    private int unbind(String type) throws Exception {
        int before = results.size();
        KSSDK.getAccountManager().unbindAccount(type, results::add);
        AccountTestGame.waitFor(() -> results.size() > before);
        return results.get(before).getCode();
    }

    @Test
    public void gameBindsPhoneWithTheSmsCode() throws Exception {
        // A visitor login gives a game ID, so the server's record for it can be checked after the
        // bind.
        String gameId = game.login("visitor").getGameID();

        KSSDK.getAccountManager().bindAccount("phone", results::add);
        game.enterPhoneAndCode("13800138000");
        AccountTestGame.waitFor(() -> !results.isEmpty());

        assertEquals(1, results.get(0).getCode());
        assertEquals("phone", results.get(0).getBindType());
        // The server stores the bound number masked, under game_cloud_passport.
        assertEquals("138****8000", game.accounts.account(gameId).platformAccounts.get("game_cloud_passport"));
        // Bound now: a second bind stops before any screen.
        assertEquals(10005, bind("phone"));
    }

    @Test
    public void closingTheCodeViewCancelsThePhoneBind() throws Exception {
        game.login("visitor");
        // Clears any code cached for this number, so the bind goes through the number view and
        // sends a code.
        VerifyCodeHelper.getInstance().remove("13800138000");
        KSSDK.getAccountManager().bindAccount("phone", results::add);
        AccountTestGame.waitFor(() -> game.find("phone_num_input_edt") != null);
        ((EditText) game.find("phone_num_input_edt")).setText("13800138000");
        game.find("phone_num_next_btn").performClick();
        AccountTestGame.waitFor(() -> game.find("security_code_view") != null);
        // The code view's own close button, not the hidden phone view's.
        View codeView = game.find("security_code_view");
        // Walks up from the code view to the nearest ancestor that holds a close_btn, so the
        // button clicked belongs to the code view's page.
        int close = codeView.getResources().getIdentifier("close_btn", "id", codeView.getContext().getPackageName());
        while (codeView.findViewById(close) == null) {
            codeView = (View) codeView.getParent();
        }
        codeView.findViewById(close).performClick();
        AccountTestGame.waitFor(() -> !results.isEmpty());
        // Closing delivers 10001 to the bind callback.
        assertEquals(10001, results.get(0).getCode());
    }

    @Test
    public void onlyBindableTypesInTheRightStateReachTheServer() throws Exception {
        String gameId = game.login("visitor").getGameID();
        // Marks WeChat as already bound on the server, so the wechat calls below see a bound
        // state.
        game.accounts.account(gameId).platformAccounts.put("wechat", "微信用户");

        // Codes the test pins: visitor and qrcode 10002, username bind and phone unbind 10099,
        // binding the bound wechat 10005, unbinding the unbound qq 10006, unbinding wechat 1, and
        // unbinding it again 10006.
        assertEquals(10002, bind("visitor"));
        assertEquals(10002, bind("qrcode"));
        assertEquals(10099, bind("username"));
        assertEquals(10099, unbind("phone"));
        assertEquals(10005, bind("wechat"));
        assertEquals(10006, unbind("qq"));
        assertEquals(1, unbind("wechat"));
        assertEquals(10006, unbind("wechat"));
    }

    @Test
    public void theLastWayToSignInStaysBound() throws Exception {
        // The player signed in with WeChat last time; this start logs in with the kept token.
        game.manage.trustToken("wechat", "wx-code-1", "wx-user");
        String url = game.server.baseUrl() + "/game/login?platform=wechat&app_id=demo_app";
        RequestBody body = RequestBody.create("{\"code\":\"wx-code-1\"}", MediaType.get("application/json"));
        // Logs in directly over HTTP to get a WeChat session, without going through the SDK.
        JSONObject session = new JSONObject(new OkHttpClient().newCall(new Request.Builder().url(url).post(body).build())
                .execute().body().string());
        // Game ID, login type and refresh token are cached so that login(null) below resumes this
        // WeChat session.
        AutoLoginHelper.getInstance().cacheGameId(session.getString("game_id"));
        AutoLoginHelper.getInstance().cacheLoginType(LoginType.WECHAT);
        AutoLoginHelper.getInstance().cacheToken(session.getString("refresh_token"));
        LoginResult login = game.login(null);
        assertEquals(session.getString("game_id"), login.getGameID());

        // Unbinding the way the player signed in with is refused with CODE_LAST_WAY, and the
        // server keeps the WeChat link.
        assertEquals(AccountManagePaths.CODE_LAST_WAY, unbind("wechat"));
        assertEquals("wx-user", game.accounts.account(login.getGameID()).platformAccounts.get("wechat"));
    }
}
