/*
 * Drives real-name certification from end to end. UserCenterGame logs in, opens the user centre
 * and feeds its page a toggleAppSwitch bridge URL with action auth, which brings up the
 * certification form. The tests fill in the name and ID fields, tap submit, and read the toast the
 * form shows once the StandInServer answers. A success or a closed form is reported to the page
 * through its onAuth callback, which the tests read as the WebView's last evaluated script.
 * Further tests cover the submit button's enabled state, the page's game_token reaching the server
 * cookie unchanged, the option-gated second way of certifying, and the tip dialog.
 */
package com.teltatra.sdk.allin.channel.antiaddiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameViewManager;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.channel.antiaddiction.usercertification.view.TipDialogView;
import com.teltatra.sdk.allin.channel.ks.KSTestGame;
import com.teltatra.sdk.allin.channel.ks.user.usercenter.KSUserCenterManager;
import com.teltatra.sdk.allin.channel.ks.user.usercenter.UserCenterGame;
import com.teltatra.sdk.allin.channel.ks.user.usercenter.bridges.OpenCertificationBridge;
import com.teltatra.sdk.allin.standin.StandInServer;
import com.teltatra.sdk.allin.standin.UserCenterPaths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Real-name certification from the user centre (action "auth"), checked by the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class CertificationTest {

    /**
     * The server's verify path accepts this number together with the name used below, so a submit
     * with both succeeds.
     */
    private static final String VALID_ID = "11010519491231002X";

    private UserCenterGame game;
    private Activity userCenter;
    private AllinWebView page;

    @After
    public void tearDown() {
        game.stop();
    }

    /** Logs in, opens the user centre, and the page asks for certification. */
    private void openCertification(JSONObject option) throws Exception {
        // The option JSON is passed through to UserCenterGame; one test sets
        // alipay_cer_info_switch in it.
        game = new UserCenterGame(option, null);
        game.login();
        userCenter = game.openUserCenter();
        // The user centre's web view; its last evaluated script shows what the page was told.
        page = KSUserCenterManager.getInstance().getWebView();
        // The form opens from this bridge call, and onAuth is the callback name that later answers
        // go to.
        UserCenterGame.page(page, "jsbridge://toggleAppSwitch?action=auth&callback=onAuth");
    }

    /**
     * Looks up a view by its resource id name in the user centre activity; returns null once the
     * form is gone.
     */
    private <T extends View> T view(String id) {
        return UserCenterGame.find(userCenter, id);
    }

    /** Fills in the form and taps submit; returns the toast the player then sees. */
    private String submit(String name, String idNumber) throws Exception {
        // Lets delayed UI work settle first, then clears toasts, so the next toast read is the one
        // this submit caused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ShadowToast.reset();
        ((EditText) view("name_input_edt")).setText(name);
        ((EditText) view("id_input_edt")).setText(idNumber);
        view("submit_certification_btn").performClick();
        // The server's answer arrives later, so the looper is run until a toast appears.
        KSTestGame.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private String lastPageScript() {
        return shadowOf(page.getWebView()).getLastEvaluatedJavascript();
    }

    @Test
    public void userCentreCertificationIsVerifiedAndTheAnswerReachesThePage() throws Exception {
        openCertification(new JSONObject());
        assertEquals("实名认证", ((TextView) view("title_tv")).getText().toString());
        assertEquals(View.GONE, view("alipay_cer_layout").getVisibility());

        assertEquals("实名认证成功", submit("张三", VALID_ID));
        // Success sends code 1 with an empty message to onAuth and closes the form, so its input
        // field is gone.
        assertEquals("javascript:onAuth({\"code\":1,\"message\":\"\"})", lastPageScript());
        assertNull(view("name_input_edt"));
    }

    @Test
    public void submitNeedsBothFieldsAndTheServerRefusesWrongOnes() throws Exception {
        openCertification(new JSONObject());
        ((EditText) view("name_input_edt")).setText("张三");
        // With only the name filled in, the button is disabled; filling in the ID enables it and
        // switches its background to another state drawable.
        assertFalse(view("submit_certification_btn").isEnabled());
        Drawable disabledLook = view("submit_certification_btn").getBackground().getCurrent();
        ((EditText) view("id_input_edt")).setText(VALID_ID);
        assertTrue(view("submit_certification_btn").isEnabled());
        assertNotSame(disabledLook, view("submit_certification_btn").getBackground().getCurrent());

        // A wrong ID and a wrong name each produce the server's error text with its code in
        // brackets, and neither failure calls back the page.
        assertEquals("身份证号码有误 [100401102]", submit("张三", "110105194912310021"));
        assertEquals("姓名有误 [100401103]", submit("Zhang San", VALID_ID));
        assertNull(lastPageScript());

        view("close_btn").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the form tells the page code 10001 with a cancel message.
        assertEquals("javascript:onAuth({\"code\":10001,\"message\":\"实名认证取消\"})", lastPageScript());
        assertNull(view("name_input_edt"));
    }

    @Test
    public void pageTokenReachesTheServerAsThePageGaveIt() throws Exception {
        openCertification(new JSONObject());
        view("close_btn").performClick();
        List<String> tokens = new ArrayList<>();
        // Wraps the server's own verify handler, so the game_token cookie of each request is
        // recorded while the answer stays the same.
        StandInServer.Handler verify = game.server.handler(UserCenterPaths.PATH_CERTIFICATE_VERIFY);
        game.server.route(UserCenterPaths.PATH_CERTIFICATE_VERIFY, request -> {
            tokens.add(request.cookies.get("game_token"));
            return verify.handle(request);
        });
        // The token is URL-encoded here, and %2B has to arrive in the cookie decoded as +.
        UserCenterGame.page(page, "jsbridge://toggleAppSwitch?action=auth&callback=onAuth&game_token=gt%2B1");
        submit("张三", VALID_ID);
        view("close_btn").performClick();
        // A second way in: the certification bridge is called directly, with a token of its own.
        new OpenCertificationBridge().executeIFrameJS(page, Uri.parse("jsbridge://certification?callback=onAuth&game_token=gt%2B2"));
        submit("张三", VALID_ID);
        // Both entry points pass their token through, in call order.
        assertEquals(Arrays.asList("gt+1", "gt+2"), tokens);
    }

    @Test
    public void alipayWayIsOfferedWithTheSwitchAndTheAlipayApp() throws Exception {
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        // Installing this package is one of two conditions for showing the layout; the other is
        // the switch in the options.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
        openCertification(new JSONObject().put("alipay_cer_info_switch", true));
        assertEquals(View.VISIBLE, view("alipay_cer_layout").getVisibility());

        // The SDK's auth info has no signed target: Alipay refuses it.
        view("alipay_cer_btn").performClick();
        KSTestGame.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("支付宝认证失败[4000]", ShadowToast.getTextOfLatestToast());

        // Alipay answers only after the player has closed the dialog: the answer is dropped.
        ShadowToast.reset();
        // While this thread holds the main MessageQueue's lock, no other thread can enqueue into
        // it. An answer arriving within these 300 ms therefore waits until after the close tap.
        synchronized (Looper.getMainLooper().getQueue()) {
            view("alipay_cer_btn").performClick();
            Thread.sleep(300);
            view("close_btn").performClick();
        }
        // After the lock is released, the held-back answer is posted and the looper runs it; the
        // missing toast shows that the answer was dropped.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(ShadowToast.showedToast("支付宝认证失败[4000]"));
    }

    @Test
    public void tipDialogShowsItsTextAndClosesOnItsButton() throws Exception {
        // No login and no user centre here: the tip dialog is added on its own over the game's
        // activity through the frame view manager.
        game = new UserCenterGame(new JSONObject(), null);
        Bundle texts = new Bundle();
        texts.putString(TipDialogView.KEY_TIP, "防沉迷提示");
        texts.putString(TipDialogView.KEY_MESSAGE, "今日游戏时间已用完");
        TipDialogView tip = new TipDialogView(texts);
        // A null listener still lets the button close the dialog, as the last check shows.
        tip.setPositiveButton("我知道了", null);
        KwaiFrameViewManager.getInstance().add(game.activity, tip);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("今日游戏时间已用完", ((TextView) UserCenterGame.find(game.activity, "tv_dialog_message")).getText().toString());
        TextView ok = UserCenterGame.find(game.activity, "tv_dialog_ok");
        assertEquals("我知道了", ok.getText().toString());
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(UserCenterGame.find(game.activity, "tv_dialog_ok"));
    }
}
