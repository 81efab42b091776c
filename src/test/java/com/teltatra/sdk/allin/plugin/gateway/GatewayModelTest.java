/*
 * Tests GatewayModel against a StandInServer with GatewayPaths installed. setUp registers two
 * zones, with five servers in zone 1 and one in zone 2, publishes the CDN copy, and records the
 * source parameter of every result report. Each test calls a model method with a Result listener
 * and blocks in await, which pumps the main looper until the listener has answered. The asserts
 * then check the data, the gateway's request counts and the recorded sources. Some tests take the
 * gateway down, slow it or corrupt the shared-preference caches to reach the CDN and cache
 * fallbacks and their error codes.
 */
package com.teltatra.sdk.allin.plugin.gateway;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.teltatra.sdk.allin.base.allinbase.net.KwaiOKHttpManager;
import com.teltatra.sdk.allin.base.allinbase.report.Reporter;
import com.teltatra.sdk.allin.plugin.gateway.listener.GatewayResultListener;
import com.teltatra.sdk.allin.plugin.gateway.listener.ServerListListener;
import com.teltatra.sdk.allin.plugin.gateway.listener.ZoneListener;
import com.teltatra.sdk.allin.standin.GatewayPaths;
import com.teltatra.sdk.allin.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class GatewayModelTest {

    private static final String APP = "app_gw";
    private static final String CHANNEL = "ks";

    /** What a listener got: data on success, else the code. */
    static class Result implements ZoneListener, ServerListListener, GatewayResultListener {
        volatile JSONObject data;
        volatile int code;
        volatile boolean done;

        public void onSuccess(JSONObject data) {
            this.data = data;
            done = true;
        }

        public void onFail(int code, String msg) {
            this.code = code;
            done = true;
        }

        /**
         * Drops the extra data and records only the code, so all three failure paths look the same
         * to the tests.
         */
        public void onFail(int code, String msg, JSONObject data) {
            onFail(code, msg);
        }

        Result await() throws InterruptedException {
            GatewayModelTest.await(() -> done);
            return this;
        }
    }

    /**
     * Lets await poll conditions that throw checked exceptions, such as reads from a JSONObject.
     */
    interface Check {
        boolean ok() throws Exception;
    }

    private StandInServer server;
    private GatewayPaths gateway;
    private GatewayModel model;
    /** "event:source" of each result report. */
    private final List<String> sources = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        gateway = GatewayPaths.install(server);
        gateway.addZone(APP, 1, "一区");
        gateway.addZone(APP, 2, "二区");
        // Puts servers s1 to s5 each in its own group, group1 to group5, in zone 1; with the page
        // size of 2 this gives three server-list pages.
        for (int i = 1; i <= 5; i++) {
            gateway.addServer(APP, 1, "group" + i, "s" + i);
        }
        gateway.addServer(APP, 2, "groupA", "a1");
        gateway.publishCdn(APP, CHANNEL);
        // Only reports carrying a source are recorded, with the allin_sdk_ prefix cut off; an
        // event allin_sdk_gate_getpublic_result with source http becomes
        // gate_getpublic_result:http.
        Reporter.setReportSink((module, version, event, params) -> {
            if (params.containsKey("source")) {
                sources.add(event.replace("allin_sdk_", "") + ":" + params.get("source"));
            }
        });
        model = init(server.baseUrl(), server.baseUrl() + GatewayPaths.CDN_PREFIX, "1.0");
    }

    @After
    public void tearDown() {
        // Clears the sink so reports made after this test are not added to its list.
        Reporter.setReportSink(null);
        server.stop();
    }

    /**
     * The function lookup answers 2 for getServerListPageSize and null for any other name, so only
     * the page size is overridden. Each call builds a new model, which the fallback tests use to
     * get a second model with a different CDN host.
     */
    private static GatewayModel init(String host, String cdnHost, String version) {
        GatewayModel model = new GatewayModel();
        model.init(RuntimeEnvironment.getApplication(), new GatewayConfig().setAppId(APP).setChannel(CHANNEL)
                .setAppVersion(version).setHost(host).setCdnHost(cdnHost), fn -> "getServerListPageSize".equals(fn) ? 2 : null);
        return model;
    }

    /**
     * Polls every 10 ms for up to ten seconds, running what is queued on the main looper without
     * moving its clock, and ends by asserting the check, so a timeout fails the test. Checked
     * exceptions from the check become an AssertionError, while interruptions and assertion
     * failures pass through unchanged.
     */
    static void await(Check check) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!check.ok() && System.currentTimeMillis() < end) {
                shadowOf(getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("timed out", check.ok());
        } catch (InterruptedException | AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Collects the key of each entry in array order; optString gives an empty string where the key
     * is absent.
     */
    private static List<String> names(JSONArray array, String key) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            names.add(array.optJSONObject(i).optString(key));
        }
        return names;
    }

    private Result zone(GatewayModel model) throws InterruptedException {
        Result result = new Result();
        model.getGameZone(result, new AtomicInteger(0));
        return result.await();
    }

    private Result serverList(GatewayModel model, long zoneId) throws InterruptedException {
        Result result = new Result();
        model.getServerList(zoneId, new AtomicInteger(0), result);
        return result.await();
    }

    @Test
    public void initTakesAppVersionAndHostsFromTheConfig() throws Exception {
        // Maps app version 2.0 to zone 2; with an empty CDN host, the model can only answer zone 2
        // if it sends the configured version to the gateway.
        gateway.setVersionZone(APP, "2.0", 2);
        Result result = zone(init(server.baseUrl(), "", "2.0"));
        assertEquals(2, result.data.getLong("zoneId"));
    }

    @Test
    public void getGameZoneAnswersTheVersionsZoneFromTheGateway() throws Exception {
        Result result = zone(model);
        assertEquals(1, result.data.getLong("zoneId"));
        assertEquals("一区", result.data.getString("zoneName"));
        // One gateway answer gives exactly one report, with source http, so no CDN or cache step
        // ran.
        assertEquals(Arrays.asList("gate_getpublic_result:http"), sources);
    }

    @Test
    public void getServerListPagesThroughAndMergesTheGroups() throws Exception {
        zone(model);
        Result result = serverList(model, 1);
        // page size 2, 5 groups: pages 1, 2 and 3
        assertEquals(3, gateway.requests(GatewayPaths.PATH_SERVER_LIST));
        assertEquals(Arrays.asList("group1", "group2", "group3", "group4", "group5"),
                names(result.data.getJSONArray("groupDatas"), "groupName"));
        // The recommended server is s5, the last one added to zone 1.
        assertEquals("s5", result.data.getJSONObject("recommendData").getString("serverName"));
    }

    @Test
    public void getAllZoneListAnswersEveryZone() throws Exception {
        Result result = new Result();
        model.getAllZoneList(new AtomicInteger(0), result);
        assertEquals(Arrays.asList("一区", "二区"), names(result.await().data.getJSONArray("allZoneList"), "zoneName"));
    }

    @Test
    public void getAllServerListAnswersTheZonesServers() throws Exception {
        Result result = new Result();
        model.getAllServerList(2, new AtomicInteger(0), result);
        assertEquals(Arrays.asList("a1"), names(result.await().data.getJSONArray("allServerList"), "serverName"));
    }

    @Test
    public void getEntireZoneListAnswersZonesWithTheirServers() throws Exception {
        Result result = new Result();
        model.getEntireZoneList(new AtomicInteger(0), result);
        JSONArray zones = result.await().data.getJSONArray("entireZoneList");
        // Zone 1 comes first with its five servers, and zone 2 second with a1.
        assertEquals(5, zones.getJSONObject(0).getJSONArray("servers").length());
        assertEquals("a1", zones.getJSONObject(1).getJSONArray("servers").getJSONObject(0).getString("serverName"));
    }

    @Test
    public void getRoleListAnswersThePlayersRolesFromTheGameServer() throws Exception {
        gateway.addPlayer(APP, "g1", "token1");
        gateway.addRole(APP, "g1", 3, "剑客", 30);
        GatewayModel model = new GatewayModel();
        // The lookup answers the game host and the game id by name and token1 for every other
        // name, so the role request reaches the server as player g1 with its token.
        model.init(RuntimeEnvironment.getApplication(), new GatewayConfig().setAppId(APP), fn ->
                "getGameHost".equals(fn) ? server.baseUrl() : "getGameId".equals(fn) ? "g1" : "token1");
        JSONObject[] answer = new JSONObject[1];
        model.getRoleList(new AtomicInteger(0), result -> answer[0] = result);
        await(() -> answer[0] != null);
        assertEquals(1, answer[0].getInt("result"));
        assertEquals("剑客", answer[0].getJSONArray("data").getJSONObject(0).getString("roleName"));
    }

    @Test
    public void fallsBackFromTheGatewayToTheCdnThenToTheCache() throws Exception {
        // The first fetch succeeds from the gateway. Once the gateway is down, the same model
        // answers the zone and the server list from the CDN copy. A new model whose CDN host
        // points at the unserved /nocdn path must then answer from the local source. The sources
        // list records these steps in that order.
        zone(model);
        gateway.setDown(true);
        assertEquals(1, zone(model).data.getLong("zoneId"));
        assertEquals(5, serverList(model, 1).data.getJSONArray("groupDatas").length());
        GatewayModel noCdn = init(server.baseUrl(), server.baseUrl() + "/nocdn", "1.0");
        assertEquals(1, zone(noCdn).data.getLong("zoneId"));
        assertEquals(5, serverList(noCdn, 1).data.getJSONArray("groupDatas").length());
        assertEquals(Arrays.asList("gate_getpublic_result:http", "gate_getpublic_result:cdn",
                "gate_getserverlist_result:cdn", "gate_getpublic_result:local", "gate_getserverlist_result:local"), sources);
    }

    @Test
    public void aSecondServerListCallIsRefusedWhileTheFirstRuns() throws Exception {
        zone(model);
        Result first = new Result();
        model.getServerList(1, new AtomicInteger(0), first);
        // Busy-waits without pumping the looper until the first page request has reached the
        // server.
        while (gateway.requests(GatewayPaths.PATH_SERVER_LIST) < 1) {
            Thread.sleep(5);
        }
        // page 1 is merged, page 2 is on its way when the second call comes
        gateway.slowDown(1, 500);
        // Waits until the page 2 request has reached the server, so the first fetch is midway when
        // the next calls come.
        await(() -> gateway.requests(GatewayPaths.PATH_SERVER_LIST) == 2);
        // a zone fetch meanwhile neither ends the running fetch nor lets a second one start
        assertEquals(1, zone(model).data.getLong("zoneId"));
        // The second server-list call fails at once with 20022 while the first fetch still runs,
        // and the first still ends with all five groups.
        assertEquals(20022, serverList(model, 1).code);
        assertEquals(5, first.await().data.getJSONArray("groupDatas").length());
    }

    @Test
    public void retriesOnceOnlyOnATimeout() throws Exception {
        // The client is swapped by reflection on the shared KwaiOKHttpManager instance; the
        // finally block puts the original back so later tests keep the normal timeouts.
        Field field = KwaiOKHttpManager.class.getDeclaredField("mClient");
        field.setAccessible(true);
        OkHttpClient client = (OkHttpClient) field.get(KwaiOKHttpManager.ins());
        // A call timeout always fails with "timeout"; a read timeout at times with "Read timed out".
        field.set(KwaiOKHttpManager.ins(), client.newBuilder().callTimeout(400, TimeUnit.MILLISECONDS).build());
        try {
            gateway.slowDown(2, 1200);
            Result timedOut = new Result();
            model.getEntireZoneList(new AtomicInteger(0), timedOut);
            // With a 400 ms call timeout and the gateway slowed, the call fails with 20035 after
            // two requests, the first one and a single retry.
            assertEquals(20035, timedOut.await().code);
            assertEquals(2, gateway.requests(GatewayPaths.PATH_ZONE_ENTIRE));

            gateway.setDown(true);
            Result refused = new Result();
            model.getAllZoneList(new AtomicInteger(0), refused);
            // A refused connection fails with 20031 after one request, so only a timeout leads to
            // a retry.
            assertEquals(20031, refused.await().code);
            assertEquals(1, gateway.requests(GatewayPaths.PATH_ZONE_ALL));
        } finally {
            field.set(KwaiOKHttpManager.ins(), client);
        }
    }

    @Test
    public void anEmptyOrBrokenCacheFails() throws Exception {
        // With the gateway down and no CDN file, an empty cache makes the zone call fail with
        // 20028 and the all-zones call fail with 20031.
        gateway.setDown(true);
        GatewayModel model = init(server.baseUrl(), server.baseUrl() + "/nocdn", "1.0");
        assertEquals(20028, zone(model).code);
        Result allZones = new Result();
        model.getAllZoneList(new AtomicInteger(0), allZones);
        assertEquals(20031, allZones.await().code);

        Context context = RuntimeEnvironment.getApplication();
        // Writing unparsable JSON under these cache keys changes the failures to 20025 for the
        // zone and 20032 for all zones, and the server list then fails with 20020.
        context.getSharedPreferences("gateway_sp_cache", 0).edit().putString("SAVE_GATEWAY_GAME_ZONE", "{broken").commit();
        context.getSharedPreferences("gateway_all_list_cache", 0).edit().putString("CACHE_ALL_ZONE_LIST", "{broken").commit();
        assertEquals(20025, zone(model).code);
        assertEquals(20020, serverList(model, 1).code);
        Result brokenZones = new Result();
        model.getAllZoneList(new AtomicInteger(0), brokenZones);
        assertEquals(20032, brokenZones.await().code);
    }
}
