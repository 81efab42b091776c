/*
 * Drives the account manager screen after a visitor login, finding each row by its label text and
 * working its button. action, shown and tapAndWait all assume that a row's phone text and button
 * are siblings of the label, at child indexes 1 and 2. The single test depends on its order. It
 * binds and then unbinds the wechat row, binds the phone row, opens the passport page, and rebinds
 * a phone from that page. Each step waits for the button text to change before the next one
 * starts, because every click completes asynchronously.
 */
package com.teltatra.sdk.allin.channel.ks.account.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebViewManager;
import com.teltatra.sdk.allin.base.allinbase.views.webview.container.ContainerActivity;
import com.teltatra.sdk.allin.channel.ks.AccountTestGame;
import com.teltatra.sdk.allin.channel.ks.KSSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The player's account manager: its rows bind, unbind and open the passport page.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerViewTest {

    private AccountTestGame game;

    @Before
    public void setUp() throws Exception {
        game = new AccountTestGame();
    }

    @After
    public void tearDown() throws Exception {
        game.stop();
    }

    /** The button of the row of this channel. */
    private TextView action(String channel) {
        // Takes the label's parent and casts its child at index 2 to the button, so a change in
        // the row layout breaks this cast or index.
        return (TextView) ((ViewGroup) game.text(channel).getParent()).getChildAt(2);
    }

    /** The phone shown in the row of this channel. */
    private String shown(String channel) {
        // Reads the phone text, which sits at child index 1 of the same row.
        return ((TextView) ((ViewGroup) game.text(channel).getParent()).getChildAt(1)).getText().toString();
    }

    private void tapAndWait(String channel, String nextAction) throws Exception {
        action(channel).performClick();
        // Polls the button text rather than the account store, because the row only relabels after
        // the bind or unbind has finished and the view has refreshed.
        AccountTestGame.waitFor(() -> nextAction.equals(action(channel).getText().toString()));
    }

    @Test
    public void rowsBindUnbindAndOpenThePassportPage() throws Exception {
        String gameId = game.login("visitor").getGameID();
        KSSDK.getAccountManager().showAccountManager();
        // The manager appears asynchronously, so the test waits for a row label before it touches
        // any row.
        AccountTestGame.waitFor(() -> game.text("微信") != null);
        assertEquals("去绑定", action("QQ").getText().toString());

        // An unbound row binds through its login way's sign-in (the WeChat stand-in's player).
        tapAndWait("微信", "解除绑定");
        // After the bind, the test server's account store maps the "wechat" key to the player of
        // that sign-in.
        assertEquals("wechat_player", game.accounts.account(gameId).platformAccounts.get("wechat"));

        // A bound row asks first; its confirm button unbinds.
        action("微信").performClick();
        // The dialog's "取消" button shows that the confirmation is up, and only then is its "解除绑定"
        // button looked up and clicked.
        AccountTestGame.waitFor(() -> game.text("取消") != null);
        game.text("解除绑定").performClick();
        AccountTestGame.waitFor(() -> "去绑定".equals(action("微信").getText().toString()));
        assertFalse(game.accounts.account(gameId).platformAccounts.containsKey("wechat"));

        // The phone row binds with an SMS code, then opens the passport page.
        action("手机号").performClick();
        game.enterPhoneAndCode("13900139000");
        AccountTestGame.waitFor(() -> "管理".equals(action("手机号").getText().toString()));
        // The bound phone is shown masked: 13900139000 keeps its first three and last four digits
        // and becomes 139****9000.
        assertEquals("139****9000", shown("手机号"));
        // Once the phone row is bound its button reads "管理", and clicking it starts a page instead
        // of another bind.
        action("手机号").performClick();
        AccountTestGame.waitFor(() -> shadowOf(game.activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), page.getComponent().getClassName());
        // The started page is found through the web view id carried in the intent extra, and its
        // configured url must be the passport account path.
        assertEquals(game.server.baseUrl() + "/passport/account", AllinWebViewManager.getInstance()
                .getStyleableWebView(page.getStringExtra(ContainerActivity.STYLED_WEBVIEW_ID)).getWebViewConfig().getUrl());

        // The page's button asks the SDK to bind a new phone; the server binds it to the account's
        // passport, and the page hears back.
        Robolectric.buildActivity(ContainerActivity.class, page).setup();
        // The web view is only looked up after the container activity has been set up from the
        // same intent.
        WebView web = AllinWebViewManager.getInstance().getStyleableWebView(
                page.getStringExtra(ContainerActivity.STYLED_WEBVIEW_ID)).getAllinWebView().getWebView();
        // Calls the page's web view client directly, as if the page had navigated to this jsbridge
        // url, which starts the SDK's phone-bind dialog.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jsbridge://showBindPhoneDialog");
        game.enterPhoneAndCode("13700137000");
        // The SDK answers the page by evaluating script, and the test waits for that before it
        // checks for the callback name.
        AccountTestGame.waitFor(() -> shadowOf(web).getLastEvaluatedJavascript() != null);
        String script = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(String.valueOf(script), script.contains("bindPhoneCallback"));
        // The row refreshes on its own after the rebind, so the test waits for the new masked
        // number 137****7000.
        AccountTestGame.waitFor(() -> "137****7000".equals(shown("手机号")));
        assertEquals("137****7000", shown("手机号"));
    }
}
