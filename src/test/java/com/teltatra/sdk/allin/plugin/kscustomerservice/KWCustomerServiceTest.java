/*
 * Tests KWCustomerService against a StandInServer with CustomerServicePaths installed, where
 * player g1 of APP holds token1. Host is the listener: it hands the service a JSON config with the
 * service and feedback URLs and keeps the last result. setUp clears the service's static fields by
 * reflection, so each test inits a new service, and builds a plain activity. The page tests read
 * the Intent the service starts and fetch the page's WebViewConfig from AllinWebViewManager by the
 * id in its extras. await pumps the main looper until a value is non-null.
 */
package com.teltatra.sdk.allin.plugin.kscustomerservice;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiOKHttpManager;
import com.teltatra.sdk.allin.base.allinbase.views.view.KwaiWebView;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameViewManager;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebViewManager;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.BaseBridge;
import com.teltatra.sdk.allin.base.allinbase.views.webview.configs.WebViewConfig;
import com.teltatra.sdk.allin.base.allinbase.views.webview.container.ContainerActivity;
import com.teltatra.sdk.allin.base.allinbase.views.webview.container.ContainerFrameView;
import com.teltatra.sdk.allin.plugin.customerservice.CustomerInitConfig;
import com.teltatra.sdk.allin.plugin.customerservice.IServiceListener;
import com.teltatra.sdk.allin.plugin.customerservice.OnEvaluateJavascriptCallback;
import com.teltatra.sdk.allin.plugin.kscustomerservice.webview.WebCookieManager;
import com.teltatra.sdk.allin.plugin.kscustomerservice.webview.bridge.FeedBackLogBridge;
import com.teltatra.sdk.allin.standin.CustomerServicePaths;
import com.teltatra.sdk.allin.standin.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.ConnectionPool;

@RunWith(RobolectricTestRunner.class)
public class KWCustomerServiceTest {

    private static final String APP = "app_cs";
    private static final String SERVICE_URL = "https://cs.example.com/service";
    private static final String FEEDBACK_URL = "https://cs.example.com/feedback";

    /** The host app: its config and what it was told. */
    static class Host implements IServiceListener {
        /**
         * Empty by default; tests set it to other JSON, or back to empty, to change what the
         * service reads on its next call.
         */
        String config = "";
        volatile JSONObject result;

        public void OnResult(int code, String msg, JSONObject data) {
            result = data;
        }

        public String onGetConfig() {
            return config;
        }

        /**
         * Left empty; no test here checks a log upload.
         */
        public void onUploadLog(OnEvaluateJavascriptCallback callback) {
        }
    }

    private StandInServer server;
    private CustomerServicePaths paths;
    private final Host host = new Host();
    private Activity activity;
    private KWCustomerService service;

    @Before
    public void setUp() throws Exception {
        // Resets both static fields so getInstance builds a new service and a listener from an
        // earlier test does not carry over.
        for (String name : new String[]{"instance", "serviceListener"}) {
            Field field = KWCustomerService.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        server = StandInServer.start();
        paths = CustomerServicePaths.install(server);
        paths.addPlayer(APP, "g1", "token1");
        host.config = new JSONObject().put("customer_service_url", SERVICE_URL)
                .put("customer_feedback_url", FEEDBACK_URL).toString();
        Application app = RuntimeEnvironment.getApplication();
        // The lifecycle manager is set up with the app before the activity is built, so it sees
        // that activity; the pages are then started from it, which is why openedPage reads that
        // activity's shadow.
        ActivityLifeCycleManager.ins().init(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        service = KWCustomerService.getInstance();
        service.init(app, new CustomerInitConfig().setHost(server.baseUrl()).setAppId(APP)
                .setGameId("g1").setGameToken("token1").setUserId("u1"), host);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Calls the value once at the start, then pumps the main looper and tries again every 10 ms
     * for up to ten seconds. A null at the end fails the test; otherwise the first non-null value
     * is returned.
     */
    static <T> T await(Callable<T> value) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        T result = value.call();
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
            result = value.call();
        }
        assertNotNull("timed out", result);
        return result;
    }

    /** The config of the page the service opened in ContainerActivity. */
    private WebViewConfig openedPage() throws Exception {
        // getNextStartedActivity returns null until the service starts a page, so await waits for
        // it; the intent must target ContainerActivity and carry the web view id.
        Intent intent = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
        return AllinWebViewManager.getInstance()
                .getStyleableWebView(intent.getStringExtra(ContainerActivity.STYLED_WEBVIEW_ID)).getWebViewConfig();
    }

    @Test
    public void initGivesThePagesTheGamesIdsAndKeepsThemWhenOnlyTheListenerChanges() {
        Host other = new Host();
        // A second init with a bare "{}" config only swaps the listener; the cookies from the
        // first init, with g1, token1 and APP, stay the defaults.
        service.init(RuntimeEnvironment.getApplication(), "{}", other);
        assertEquals(other, service.getServiceListener());
        Map<String, String> cookies = WebCookieManager.getInstance().getDefaultWebCookie();
        assertEquals("g1", cookies.get("game_id"));
        assertEquals("token1", cookies.get("game_token"));
        assertEquals(APP, cookies.get("app_id"));
    }

    @Test
    public void isSupportCustomServicePageFollowsTheHostsConfig() {
        assertTrue(service.isSupportCustomServicePage());
    }

    @Test
    public void withoutAServiceUrlThereIsNoPage() throws Exception {
        // Without customer_service_url the service page is unsupported and refused, and getUrl
        // answers an empty string; with an empty config the feedback page is refused too.
        host.config = new JSONObject().put("customer_feedback_url", FEEDBACK_URL).toString();
        assertFalse(service.isSupportCustomServicePage());
        assertFalse(service.showCustomServicePage(new JSONObject()));
        assertEquals("", service.event("getUrl"));
        host.config = "";
        assertFalse(service.showCustomerFeedbackPage(null));
        // before init: no listener, no config
        Field field = KWCustomerService.class.getDeclaredField("serviceListener");
        field.setAccessible(true);
        field.set(null, null);
        assertFalse(service.isSupportCustomServicePage());
    }

    @Test
    public void showCustomServicePageOpensThePageSignedInWithTheCallersCookies() throws Exception {
        // Cookies passed by the caller under "cookies" are added to the page next to service_token
        // and sid from the server; the page carries the customFeedback and feedbackLog bridges in
        // that order.
        assertTrue(service.showCustomServicePage(new JSONObject().put("cookies", new JSONObject().put("role", "r7"))));
        WebViewConfig page = openedPage();
        assertEquals(SERVICE_URL, page.getUrl());
        // The service token must equal the one the server issued for user u1.
        assertEquals(paths.serviceTokenOf("u1"), page.getCookies().get("service_token"));
        assertEquals(CustomerServicePaths.SID, page.getCookies().get("sid"));
        assertEquals("r7", page.getCookies().get("role"));
        List<String> bridges = new ArrayList<>();
        for (BaseBridge bridge : page.getBridges()) {
            bridges.add(bridge.getBridgeName());
        }
        assertEquals(Arrays.asList("customFeedback", "feedbackLog"), bridges);
    }

    @Test
    public void showCustomerFeedbackPageOpensTheFeedbackUrlEvenWhenTheTokenIsRefused() throws Exception {
        // Registering g1 again with another token makes the server refuse token1, yet the feedback
        // page still opens, without service_token but with the game cookies.
        paths.addPlayer(APP, "g1", "another");
        assertTrue(service.showCustomerFeedbackPage(null));
        WebViewConfig page = openedPage();
        assertEquals(FEEDBACK_URL, page.getUrl());
        assertFalse(page.getCookies().containsKey("service_token"));
        assertEquals("g1", page.getCookies().get("game_id"));
    }

    @Test
    public void showVipCustomServiceApiOpensAFullScreenDialogPage() throws Exception {
        // The VIP page opens as a frame view, not an activity; await waits until
        // KwaiFrameViewManager's top view is a ContainerFrameView, and the test removes all views
        // at the end so none are left on the manager.
        service.showVipCustomServiceApi("https://cs.example.com/vip");
        ContainerFrameView view = await(() -> KwaiFrameViewManager.getInstance().getTopView() instanceof ContainerFrameView
                ? (ContainerFrameView) KwaiFrameViewManager.getInstance().getTopView() : null);
        assertNotNull(view.getAllinWebView());
        KwaiFrameViewManager.getInstance().removeAllViews();
    }

    @Test
    public void registerFeedBackTellsTheHostWhetherAReplyIsNew() throws Exception {
        // The first call finds no reply, so has_new is false; result is reset to null before the
        // second call so that await waits for the answer given after addReply.
        service.registerFeedBack();
        assertFalse(await(() -> host.result).getBoolean("has_new"));
        host.result = null;
        paths.addReply(APP, "g1");
        service.registerFeedBack();
        assertTrue(await(() -> host.result).getBoolean("has_new"));
    }

    @Test
    public void refusedRequestsGiveTheirConnectionsBack() throws Exception {
        // Reads the pool of the client from createOKHttpClient(null) and counts the connections in
        // use before the refused token and the 503 answer; afterwards the count must not be
        // higher, so both failure paths hand their connections back.
        ConnectionPool pool = KwaiOKHttpManager.ins().createOKHttpClient(null).connectionPool();
        int inUse = pool.connectionCount() - pool.idleConnectionCount();
        paths.addPlayer(APP, "g1", "another");
        assertTrue(service.showCustomerFeedbackPage(null));
        openedPage();
        // Routes the has-new path to a 503 answer, so registerFeedBack fails and tells the host
        // has_new false.
        server.route(CustomerServicePaths.PATH_FEEDBACK_HAS_NEW, request -> new StandInServer.Response(503, "busy", "text/plain"));
        service.registerFeedBack();
        assertFalse(await(() -> host.result).getBoolean("has_new"));
        assertTrue(pool.connectionCount() - pool.idleConnectionCount() <= inUse);
    }

    @Test
    public void feedbackLogAnswersOnlyAFunctionName() {
        KwaiWebView page = new KwaiWebView(activity);
        // The callback "log done", decoded from log%20done, is not a plain function name, so no
        // script runs; app.onLog is, and gets called with {"result":2}.
        new FeedBackLogBridge().executeIFrameJS(page, "jsbridge://feedbackLog?callback=log%20done");
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(page.getWebView()).getLastEvaluatedJavascript());
        new FeedBackLogBridge().executeIFrameJS(page, "jsbridge://feedbackLog?callback=app.onLog");
        shadowOf(getMainLooper()).idle();
        assertEquals("javascript:app.onLog({\"result\":2})", shadowOf(page.getWebView()).getLastEvaluatedJavascript());
    }

    @Test
    public void eventAnswersEnvAndUrl() {
        // getEnv answers "1", getUrl the configured service URL, and any other name an empty
        // string.
        assertEquals("1", service.event("getEnv"));
        assertEquals(SERVICE_URL, service.event("getUrl"));
        assertEquals("", service.event("other"));
    }
}
