package com.teltatra.sdk.allin.base.allinbase.views.webview;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.BaseBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AllinWebViewTest {

    private AllinWebView allinWebView;
    private WebView webView;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built from a plain activity; the tests work on the WebView it wraps.
        allinWebView = new AllinWebView(activity);
        webView = allinWebView.getWebView();
    }

    @After
    public void tearDown() {
        KwaiHttp.ins().getKwaiHttpConfig().setKwaiHttpProxy(null);
    }

    /** The page loads a URL; true means the WebView does not load it. */
    private boolean pageLoads(String url) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        boolean intercepted = client.shouldOverrideUrlLoading(webView, url);
        // Bridge work may post to the main looper, so the looper is drained before the caller
        // checks any results.
        shadowOf(getMainLooper()).idle();
        return intercepted;
    }

    @Test
    public void pageCallsNamedBridgeAndGetsItsCallback() throws Exception {
        final Map<String, String> received = new HashMap<>();
        allinWebView.registerBridge(new BaseBridge() {
            @Override
            public String getBridgeName() {
                return "getOrderInfo";
            }

            @Override
            public void executeIFrameJS(AllinWebView view, Uri uri) {
                // The bridge receives the whole URI and reads its own query parameters from it.
                received.put("orderId", uri.getQueryParameter("orderId"));
                JSONObject reply = new JSONObject();
                try {
                    reply.put("order", "paid:" + uri.getQueryParameter("orderId"));
                } catch (Exception ignored) {
                }
                // The reply is wrapped as callback(json): with callback app.onOrder and orderId
                // A17, the page gets javascript:app.onOrder({"order":"paid:A17"}).
                evaluateJavascript(view, uri.getQueryParameter("callback"), reply, null);
            }
        });

        assertTrue(pageLoads("jsbridge://getOrderInfo?orderId=A17&callback=app.onOrder"));
        assertEquals("A17", received.get("orderId"));
        assertEquals("javascript:app.onOrder({\"order\":\"paid:A17\"})", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void bridgeParametersAreAnsweredWithDefaultHeaders() throws Exception {
        final Map<String, String> headers = new HashMap<>();
        headers.put("kpn", "KS");
        headers.put("host", "header-host");
        // The proxy supplies the default headers, so kpn reaches the reply even though only host
        // and channel-version were registered.
        KwaiHttp.ins().getKwaiHttpConfig().setKwaiHttpProxy(() -> headers);
        Map<String, Object> params = new HashMap<>();
        params.put("host", "https://h5.example.test");
        params.put("channel-version", 3);
        allinWebView.addBridgeParameters("getBaseInfo", params);

        assertTrue(pageLoads("jsbridge://getBaseInfo?callback=onBaseInfo"));
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:onBaseInfo({"));
        // Strips the "javascript:onBaseInfo(" prefix and the final ")" so that only the JSON
        // argument is parsed.
        JSONObject answer = new JSONObject(js.substring("javascript:onBaseInfo(".length(), js.length() - 1));
        assertEquals("KS", answer.getString("kpn"));
        // A registered parameter wins over a default header of the same name.
        assertEquals("https://h5.example.test", answer.getString("host"));
        // A numeric parameter stays a number in the JSON rather than becoming a string.
        assertEquals(3, answer.getInt("channel-version"));
    }

    @Test
    public void ordinaryPagesLoadAndUnsafeCallbacksGetNothing() {
        allinWebView.addBridgeParameters("getBaseInfo", Collections.singletonMap("host", "h"));
        // An https URL is not intercepted, so shouldOverrideUrlLoading returns false and the
        // WebView loads it itself.
        assertFalse(pageLoads("https://h5.example.test/next"));
        // An unknown bridge is swallowed, and a callback that is not a plain name is not run.
        assertTrue(pageLoads("jsbridge://unknown?callback=cb"));
        assertTrue(pageLoads("jsbridge://getBaseInfo?callback=alert(1);cb"));
        // Null means that no script was evaluated on this WebView by either jsbridge call.
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
    }
}
