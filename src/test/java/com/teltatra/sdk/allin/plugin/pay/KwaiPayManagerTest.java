/*
 * Runs KwaiPayManager.pay() end to end under Robolectric, one test per pay type and outcome. A
 * local StandInServer answers order queries, and PayManager.setNextResultForTest picks the
 * gateway's next result. setUp starts the server, installs PayPaths on it, builds an activity,
 * routes pay reports into mReportedPay and points the manager's hosts at the server. tearDown
 * undoes these so each test starts with no frame views, no report sink and no server. Plain pays
 * go through pay() and awaitResult(), which pump the main looper until the listener answers. The
 * QR tests instead drive the page's WebView and buttons, then wait the same way.
 */
package com.teltatra.sdk.allin.plugin.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.report.Reporter;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameViewManager;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.channel.ks.R;
import com.teltatra.sdk.allin.plugin.pay.gateway.config.PayRetrofitGlobalConfigImpl;
import com.teltatra.sdk.allin.plugin.pay.model.KwaiPayParams;
import com.teltatra.sdk.allin.plugin.pay.model.PayResultModel;
import com.teltatra.sdk.allin.plugin.pay.view.QrPayView;
import com.teltatra.sdk.allin.standin.PayPaths;
import com.teltatra.sdk.allin.standin.StandInServer;
import com.velbeno.gateway.pay.api.PayManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;


/**
 * A game's pay() of each type against the gateway pay stand-in (unpaid unless a test says
 * otherwise) and the stand-in pay server.
 */
@RunWith(RobolectricTestRunner.class)
public class KwaiPayManagerTest {

    private StandInServer mServer;
    private PayPaths mPayPaths;
    private ActivityController<Activity> mController;
    private Activity mActivity;
    /**
     * Read by the dynamic parameter listener each time the manager asks for login status, so a
     * test can set it to false before paying to get the not-logged-in path.
     */
    private boolean mLoggedIn = true;
    /**
     * Null means no answer yet. It holds a PayResultModel on success or a "code msg" string on
     * failure, and awaitResult polls it.
     */
    private Object mResult;
    /**
     * Holds "result traceId" of the last allin_sdk_pay report, or null if none was made.
     */
    private String mReportedPay;

    /**
     * Both outcomes land in mResult, so one assertEquals can check either a success or a failure
     * string such as "10027 user not login".
     */
    private final KwaiPayListener mListener = new KwaiPayListener() {
        @Override
        public void success(PayResultModel payResultModel) {
            mResult = payResultModel;
        }

        @Override
        public void fail(int code, String msg) {
            mResult = code + " " + msg;
        }
    };

    @Before
    public void setUp() throws Exception {
        mServer = StandInServer.start();
        mPayPaths = PayPaths.install(mServer);
        ActivityLifeCycleManager.ins().init(RuntimeEnvironment.getApplication());
        mController = Robolectric.buildActivity(Activity.class).setup();
        mActivity = mController.get();
        // Other events are ignored. A cancel reported with result 100 and traceId trace-1 becomes
        // "100 trace-1", as cancelIsReportedAsCancel expects.
        Reporter.setReportSink((module, version, event, params) -> {
            if ("allin_sdk_pay".equals(event)) {
                mReportedPay = params.get("result") + " " + params.get("traceId");
            }
        });
        // The dynamic listener answers the login-status function with mLoggedIn and any other
        // function name with "trace-1", which is the traceId seen in reports. The QR URL lives on
        // the server so the page load can be checked.
        KwaiPayManager.getInstance().init(mActivity, new KwaiPayConfig()
                .setAppId("app-1")
                .setAllinPayHost(mServer.baseUrl())
                .setGatewayPayHost("pay.example.com")
                .setQrPayUrl(mServer.baseUrl() + "/cashier/qr")
                .setDynamicParameterListener(fn -> KwaiPayConfig.IDynamicParameterListener.FUN_PAY_LOGIN_STATUS.equals(fn) ? mLoggedIn : "trace-1"));
    }

    @After
    public void tearDown() {
        // Frame views are removed and their posted work is idled while the activity still exists,
        // before the activity is torn down. The sink is cleared and the server stopped last.
        KwaiFrameViewManager.getInstance().removeAllViews();
        ShadowLooper.idleMainLooper();
        mController.pause().stop().destroy();
        Reporter.setReportSink(null);
        mServer.stop();
    }

    /**
     * Price, product and order id are fixed because later asserts check gem-60 and order-1; only
     * the pay type and the order JSON vary per test.
     */
    private static KwaiPayParams params(String payType, String orderData) {
        return new KwaiPayParams.Builder().setPayType(payType).setPrice("600").setProductName("Gem")
                .setProductId("gem-60").setOrderId("order-1").setOderDataJson(orderData).build();
    }

    /**
     * A gateway-type order whose JSON carries merchant_id m-1, which
     * payParamsPassThroughSerialization reads back.
     */
    private static KwaiPayParams gatewayOrder() {
        return params("gateway", "{\"merchant_id\":\"m-1\",\"biz_content\":\"{}\",\"timestamp\":\"1700000000\","
                + "\"sign\":\"s\",\"version\":\"1.0\",\"format\":\"JSON\"}");
    }

    /** pay() as a game calls it, then the main looper until the listener has its answer. */
    private Object pay(KwaiPayParams params) throws InterruptedException {
        // Cleared so that a second pay in the same test cannot return the first pay's answer.
        mResult = null;
        KwaiPayManager.getInstance().pay(params, mListener);
        return awaitResult();
    }

    private Object awaitResult() throws InterruptedException {
        // Gives at most 500 rounds of idle plus a 10 ms sleep, about 5 s. The sleep lets
        // background requests to the server finish. On timeout it returns null, and the caller's
        // assert then fails.
        for (int i = 0; i < 500 && mResult == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return mResult;
    }

    private View findText(String text) {
        return findText(mActivity.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search that returns the first TextView whose text matches exactly, or null if
     * none does, so a missing button fails with a null click.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Does not wait for a result, because the QR page stays open until the user acts. It returns
     * the WebView inside the AllinWebView that is the first child of the container.
     */
    private WebView openQrPage() {
        KwaiPayManager.getInstance().pay(params("pc", "{\"merchantId\":\"m-1\"}"), mListener);
        ShadowLooper.idleMainLooper();
        assertTrue(KwaiFrameViewManager.getInstance().getTopView() instanceof QrPayView);
        LinearLayout container = mActivity.getWindow().getDecorView().findViewById(R.id.ll_webview_container);
        return ((AllinWebView) container.getChildAt(0)).getWebView();
    }

    private void pageCalls(WebView webView, String url) {
        // Calls the client directly, as a page navigating to a jsbridge URL would, then idles so
        // the handler's posted work has run before the next assert.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void gatewayOrderEndsUnpaid() throws Exception {
        // With no next result set, the order ends unpaid and comes back as 10033, with the
        // gateway's own code in brackets.
        assertEquals("10033 [2]", pay(gatewayOrder()));
    }

    @Test
    public void unifiedPrepayPaidReachesGame() throws Exception {
        // Status "1" makes the gateway report a paid order with this provider string. The
        // extension JSON then carries the provider, the order data's merchantId as merchant_id,
        // and the game's orderId.
        PayManager.setNextResultForTest("1", "WECHAT");
        PayResultModel result = (PayResultModel) pay(params("unified", "{\"merchantId\":\"m-2\",\"outTradeNo\":\"t-9\"}"));
        assertEquals("gem-60", result.getProductID());
        JSONObject extension = new JSONObject(result.getExtension());
        assertEquals("WECHAT", extension.getString("provider"));
        assertEquals("m-2", extension.getString("merchant_id"));
        assertEquals("order-1", extension.getString("orderId"));
    }

    @Test
    public void cancelIsReportedAsCancel() throws Exception {
        // Status "3" is a cancel. It fails with 10001 and is also reported with result 100.
        PayManager.setNextResultForTest("3", null);
        assertEquals("10001 [CANCEL]", pay(gatewayOrder()));
        assertEquals("100 trace-1", mReportedPay);
    }

    @Test
    public void unknownResultAsksServerForOrder() throws Exception {
        // Status "0" leaves the result unknown, so the manager queries the server for the order.
        // The first query finds no payment and fails with 10031. After setPaidForTest, the same
        // status ends in success.
        PayManager.setNextResultForTest("0", null);
        assertEquals("10031 user cancel", pay(gatewayOrder()));

        mPayPaths.setPaidForTest("app-1", "order-1");
        PayManager.setNextResultForTest("0", "ALIPAY");
        assertEquals("gem-60", ((PayResultModel) pay(gatewayOrder())).getProductID());
    }

    @Test
    public void gatewayCodesMapToAllInCodes() throws Exception {
        // Each pair is a gateway code and the expected code; e.g. NOT LOGIN must come back as
        // "10027 [NOT LOGIN]".
        String[][] codes = {{"INVALID_MERCHANT_ID", "10029"}, {"MERCHANT_PERMISSIONS_DENIED", "10028"},
                {"SYSTEM_ERROR_RETRY_LATER", "10024"}, {"SIGN_INVALID_VERSION", "10015"},
                {"SIGN_INVALID_TIMESTAMP", "10025"}, {"SIGN_INVALID_SIGN", "10034"}, {"NOT LOGIN", "10027"},
                {"ERROR_FINISH", "10032"}, {"RESULT_ERROR", "10026"}};
        for (String[] code : codes) {
            PayManager.setNextResultForTest(code[0], null);
            assertEquals(code[1] + " [" + code[0] + "]", pay(gatewayOrder()));
        }
    }

    @Test
    public void payParamsPassThroughSerialization() throws Exception {
        // Round-trips the params through Java serialization. The order JSON must still be readable
        // as a JSONObject afterwards, and the order id must survive.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(gatewayOrder());
        }
        KwaiPayParams copy = (KwaiPayParams) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("m-1", copy.getOderDataJson().getString("merchant_id"));
        assertEquals("order-1", copy.getOrderId());
    }

    @Test
    public void gatewayPayTrustsOnlyItsHostAndSurvivesAMissingPayApp() {
        PayRetrofitGlobalConfigImpl config = new PayRetrofitGlobalConfigImpl();
        // Only the host counts. The second URL contains the trusted host text only in its path and
        // must be rejected.
        assertTrue(config.isKwaiUrl("https://pay.example.com/cashier?id=1"));
        assertFalse(config.isKwaiUrl("https://www.example.org/pay.example.com"));
        // With checkActivities(true), startActivity throws when nothing resolves the intent. The
        // test passes only if processGatewayPayUri handles a scheme no installed app answers.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        config.processGatewayPayUri(mActivity, Uri.parse("payapp://pay?order=1"));
    }

    @Test
    public void notLoggedInFails() throws Exception {
        mLoggedIn = false;
        assertEquals("10027 user not login", pay(gatewayOrder()));
    }

    @Test
    public void noActivityFails() throws Exception {
        // A finished activity makes pay fail with 10003 before any gateway call.
        mActivity.finish();
        assertEquals("10003 activity error", pay(gatewayOrder()));
    }

    @Test
    public void noNetworkFails() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes pay fail with 10030.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("10030 network error", pay(gatewayOrder()));
    }

    @Test
    public void qrPageCloseAsksServerAndCancelsUnpaidOrder() throws Exception {
        WebView webView = openQrPage();
        assertEquals(mServer.baseUrl() + "/cashier/qr", shadowOf(webView).getLastLoadedUrl());
        // The page asks for order info. The reply is JavaScript calling the named callback with
        // outTradeNo set to the game's orderId and the merchantId from the order data.
        pageCalls(webView, "jsbridge://getOrderInfo?callback=onOrder");
        assertEquals("javascript:onOrder({\"outTradeNo\":\"order-1\",\"merchantId\":\"m-1\"})",
                shadowOf(webView).getLastEvaluatedJavascript());
        // The data is a URL-encoded JSON array listing one provider, so the icon of the provider
        // not listed is hidden.
        pageCalls(webView, "jsbridge://qrcodeSupportProviders?data=%5B%22WECHAT%22%5D");
        assertEquals(View.GONE, mActivity.getWindow().getDecorView().findViewById(R.id.qr_pay_alipay_icon).getVisibility());

        // Close opens a confirm dialog, and its quit button makes the manager ask the server. The
        // order is unpaid, so the game gets 10001 with a cancel message and the QR view leaves the
        // frame stack.
        mActivity.getWindow().getDecorView().findViewById(R.id.qr_pay_close_btn).performClick();
        ShadowLooper.idleMainLooper();
        findText("退出支付").performClick();
        assertEquals("10001 用户取消支付[CANCEL]", awaitResult());
        ShadowLooper.idleMainLooper();
        assertNull(KwaiFrameViewManager.getInstance().getTopView());
    }

    @Test
    public void qrPageQuitEndsPaidWhenServerHasPayment() throws Exception {
        // Marked paid before the page opens, so quitting through the back key finds the payment on
        // the server and ends in success.
        mPayPaths.setPaidForTest("app-1", "order-1");
        openQrPage();
        KwaiFrameViewManager.getInstance().handleBackPressed();
        ShadowLooper.idleMainLooper();
        findText("退出支付").performClick();
        assertEquals("gem-60", ((PayResultModel) awaitResult()).getProductID());
    }

    @Test
    public void qrPagePaidReportShowsSuccessAndReturnsToGame() throws Exception {
        WebView webView = openQrPage();
        // A payResult with code=0 shows the back-to-game button. The game gets its result only
        // once that button is clicked.
        pageCalls(webView, "jsbridge://callHandler_payResult?code=0");
        View backToGame = mActivity.getWindow().getDecorView().findViewById(R.id.qr_pay_back_to_game);
        assertEquals(View.VISIBLE, backToGame.getVisibility());
        backToGame.performClick();
        assertEquals("gem-60", ((PayResultModel) awaitResult()).getProductID());
    }
}
