/*
 * Runs KwaiHttp end to end against a local HTTP server started for each test. create turns request
 * interfaces into describers, call subscribes and waits, and the server's replies show what was
 * actually sent. Most routes echo the method, query, params, cookies and two headers. /passport
 * and the pay-status route compute answers, so response parsing is checked too. call stores a
 * marker string when a callback arrives off the main thread, so every test also checks main-thread
 * delivery.
 */
package com.teltatra.sdk.allin.base.allinbase.net;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.teltatra.sdk.allin.base.allinbase.net.annotation.Header;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.HostParam;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.POST;
import com.teltatra.sdk.allin.base.allinbase.net.annotation.Param;
import com.teltatra.sdk.allin.channel.antiaddiction.usercertification.request.CertificateVerifyRequest;
import com.teltatra.sdk.allin.channel.ks.account.bind.request.AccountManagerRequest;
import com.teltatra.sdk.allin.channel.ks.user.request.QueryUserInfoRequest;
import com.teltatra.sdk.allin.plugin.pay.gateway.request.QrPayStatusRequest;
import com.teltatra.sdk.allin.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class KwaiHttpTest {

    /**
     * Declared here to test, on one method, a JSON POST with a host parameter, a header, an array
     * param and a number param.
     */
    interface PassportRequest {
        @POST(path = "/passport", paramToJson = true)
        KwaiHttp.KwaiHttpDescriber<PassportBean> login(@HostParam String host, @Header("passport-uid") String uid,
                                                       @Param("types") JSONArray types, @Param("count") int count);
    }

    /**
     * Filled from the /passport reply; its field names match the keys that route writes.
     */
    static class PassportBean {
        String uid;
        int count;
        List<Integer> types;
        JSONObject data;
    }

    private StandInServer server;

    @Before
    public void setUp() throws IOException {
        server = StandInServer.start();
        // echoes what arrived, so each test checks what KwaiHttp sent
        StandInServer.Handler echo = r -> StandInServer.Response.json(new JSONObject()
                .put("method", r.method).put("query", new JSONObject(r.query)).put("params", new JSONObject(r.params))
                .put("cookies", new JSONObject(r.cookies)).put("type", r.headers.get("content-type"))
                .put("sdk", r.headers.get("x-sdk")));
        server.route("/user_info", echo);
        server.route("/certificate/verify", echo);
        server.route("/bind", echo);
        // Replies with the header value, count plus one and the types as sent. A 4 sent comes back
        // as 5, which proves the body was parsed as JSON with a number in it.
        server.route("/passport", r -> StandInServer.Response.json(new JSONObject()
                .put("uid", r.headers.get("passport-uid")).put("count", r.json.getInt("count") + 1)
                .put("types", r.json.getJSONArray("types"))
                .put("data", new JSONObject().put("passportToken", "tk-" + r.headers.get("passport-uid")))));
        // Only an allin_trade_no of paid gets the raw text 2; any other value gets HTTP 500.
        server.route("/api/order/pay_status", r -> "paid".equals(r.get("allin_trade_no"))
                ? StandInServer.Response.text("2") : StandInServer.Response.status(500));
    }

    @After
    public void tearDown() {
        server.stop();
        // KwaiHttp.ins() is shared across tests, so its config is reset after tests, such as the
        // header one, that change it.
        KwaiHttp.ins().setKwaiHttpConfig(null);
    }

    /** Waits for the callback, idling the main looper; fails if it came on another thread. */
    private static <T> Object call(KwaiHttp.KwaiHttpDescriber<T> describer) throws InterruptedException {
        AtomicReference<Object> out = new AtomicReference<>();
        describer.subscribe(new KwaiHttp.KwaiHttpSubscriber<T>() {
            @Override
            public void onResponse(T result) {
                // Off the main thread, a marker string is stored instead, which breaks the
                // caller's cast or comparison.
                out.set(Looper.myLooper() == getMainLooper() ? result : "off main thread");
            }

            @Override
            public void onFailure(KwaiNetException e) {
                out.set(Looper.myLooper() == getMainLooper() ? e : "off main thread");
            }
        });
        // Polls for up to 15 seconds, idling the main looper so callbacks posted to it run. On
        // timeout it returns null and the caller's assertions fail.
        long deadline = System.currentTimeMillis() + 15000;
        while (out.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(5);
        }
        return out.get();
    }

    @Test
    public void getSendsQueryAndDefaultHeaders() throws Exception {
        // The proxy adds headers to every request; the echo route reports x-sdk back.
        KwaiHttp.ins().getKwaiHttpConfig().setKwaiHttpProxy(() -> Collections.singletonMap("x-sdk", "3.5"));
        JSONObject echo = (JSONObject) call(KwaiHttp.ins().create(QueryUserInfoRequest.class)
                .requestUserInfo(server.baseUrl(), "app 1", "g1", null));
        assertEquals("GET", echo.getString("method"));
        JSONObject query = echo.getJSONObject("query");
        assertEquals("app 1", query.getString("app_id"));
        assertEquals("g1", query.getString("game_id"));
        // A null token leaves game_token out of the query entirely, while "app 1" arrives with its
        // space decoded.
        assertFalse(query.has("game_token"));
        assertEquals("3.5", echo.getString("sdk"));
    }

    @Test
    public void postFormWithCookies() throws Exception {
        JSONObject echo = (JSONObject) call(KwaiHttp.ins().create(CertificateVerifyRequest.class)
                .certificateVerify(server.baseUrl(), "110101", "张三", "a1", "g1", "tok"));
        assertEquals("POST", echo.getString("method"));
        assertTrue(echo.getString("type").startsWith("application/x-www-form-urlencoded"));
        assertEquals("张三", echo.getJSONObject("params").getString("real_name"));
        JSONObject cookies = echo.getJSONObject("cookies");
        assertEquals("a1", cookies.getString("app_id"));
        assertEquals("tok", cookies.getString("game_token"));
    }

    @Test
    public void postJsonFillsPathInDeclarationOrderAndMergesMap() throws Exception {
        JSONObject echo = (JSONObject) call(KwaiHttp.ins().create(AccountManagerRequest.class)
                .bindAccount(server.baseUrl(), "wechat", "a&1", "g1", "t 1", Collections.singletonMap("code", "c9")));
        JSONObject query = echo.getJSONObject("query");
        assertEquals("wechat", query.getString("platform"));
        assertEquals("a&1", query.getString("app_id"));
        assertEquals("t 1", query.getString("game_token"));
        assertTrue(echo.getString("type").startsWith("application/json"));
        assertEquals("c9", echo.getJSONObject("params").getString("code"));
    }

    @Test
    public void headerArrayAndNumberReachTheServerAndBeanIsFilled() throws Exception {
        PassportBean bean = (PassportBean) call(KwaiHttp.ins().create(PassportRequest.class)
                .login(server.baseUrl(), "u7", new JSONArray().put(2).put(1), 4));
        assertEquals("u7", bean.uid);
        assertEquals(5, bean.count);
        assertEquals(List.of(2, 1), bean.types);
        assertEquals("tk-u7", bean.data.getString("passportToken"));
    }

    @Test
    public void rawStringAndServerError() throws Exception {
        QrPayStatusRequest request = KwaiHttp.ins().create(QrPayStatusRequest.class);
        // A raw text body comes back as a String. The unpaid call hits the 500 route and must fail
        // with ERROR_HTTP and a message naming the status.
        assertEquals("2", call(request.getQrPayStatus(server.baseUrl(), "app", "paid")));
        KwaiNetException e = (KwaiNetException) call(request.getQrPayStatus(server.baseUrl(), "app", "unpaid"));
        assertEquals(KwaiNetException.ERROR_HTTP, e.getErrorCode());
        assertTrue(e.getException().getMessage().contains("500"));
    }

    @Test
    public void closedPortIsNetworkError() throws Exception {
        int port;
        // Port 0 gets a free loopback port. Closing the socket leaves nothing listening there, so
        // the connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        String host = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port;
        KwaiNetException e = (KwaiNetException) call(KwaiHttp.ins().create(QueryUserInfoRequest.class)
                .requestUserInfo(host, "a", "g", "t"));
        // A refused connection must report code -10002, and getException must return an
        // IOException.
        assertEquals(-10002, e.getErrorCode());
        assertTrue(e.getException() instanceof IOException);
    }
}
