/*
 * Keeps each app's zones, groups and servers, the players' tokens and roles in memory, and answers
 * every path from them. install sends each route through route(), which counts the request,
 * answers 503 while down (except the role path), then spends one slow slot if any are left. Zones
 * must be added before setVersionZone, addServer or publishCdn, because those read the app's Game
 * without a null check. publishCdn serialises its two files once, so later changes never reach
 * them.
 */
package com.teltatra.sdk.allin.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiPredicate;

/**
 * Stand-in of a game's gateway server, its CDN backup files and the game server's role list
 * (not the real services), installed on a {@link StandInServer}. It holds the zones, server
 * groups, servers, players and roles a test adds, and answers from them and what was asked:
 * <ul>
 *     <li>GET /gateway/zone/current?app_id&amp;app_version: {code, msg, data{zoneId, zoneName}}, the
 *     zone set for that app version, else the app's first zone.</li>
 *     <li>GET /gateway/server/list?app_id&amp;app_version&amp;page&amp;page_size (+ filters, ignored when
 *     empty): {code, msg, data{count, pages, recommend{}, datas[]}}, page {@code page} of that
 *     zone's groups; count = groups, pages = ceil(count / page_size); recommend = the newest
 *     server. Unknown app: code 200001; page or page_size below 1: code 200002.</li>
 *     <li>GET /gateway/zone/all?app_id, /gateway/server/all?app_id&amp;zone_id (unknown zone: code
 *     200003) and /gateway/zone/entire?app_id: {code, msg, data[]}.</li>
 *     <li>CDN: after {@link #publishCdn}, GET {@link #CDN_PREFIX}/gm/{appId}/{channel}/hotfix.json
 *     ({data{zone}}) and .../server_group.json ({data{count, pages:1, recommend, datas[]}}), a copy
 *     of the data as it was when published.</li>
 *     <li>Game server: GET /game/role/history?app_id&amp;game_id&amp;game_token: {result:1, error_msg,
 *     data[roles]}; a token that is not the player's gets result 0 and an empty list.</li>
 * </ul>
 * For outages a test may take the gateway down ({@link #setDown}) or make it slow
 * ({@link #slowDown}); {@link #requests} tells how many requests a path received.
 */
public final class GatewayPaths {

    public static final String PATH_ZONE_CURRENT = "/gateway/zone/current";
    public static final String PATH_SERVER_LIST = "/gateway/server/list";
    public static final String PATH_ZONE_ALL = "/gateway/zone/all";
    public static final String PATH_SERVER_ALL = "/gateway/server/all";
    public static final String PATH_ZONE_ENTIRE = "/gateway/zone/entire";
    public static final String PATH_ROLE_HISTORY = "/game/role/history";
    /** The CDN's files live under this prefix: a CDN host is baseUrl() + CDN_PREFIX. */
    public static final String CDN_PREFIX = "/cdn";

    public static final int CODE_APP_UNKNOWN = 200001;
    public static final int CODE_BAD_PAGE = 200002;
    public static final int CODE_ZONE_UNKNOWN = 200003;

    private static final class Zone {
        final long id;
        final String name;
        /** {groupId, groupName, servers[{serverId, serverName, groupId, zoneId}]} in the order added. */
        final List<JSONObject> groups = new CopyOnWriteArrayList<>();

        Zone(long id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static final class Game {
        final Map<Long, Zone> zones = new ConcurrentHashMap<>();
        final List<Long> zoneOrder = new CopyOnWriteArrayList<>();
        final Map<String, Long> versionZones = new ConcurrentHashMap<>();
    }

    private final StandInServer mServer;
    private final Map<String, Game> mGames = new ConcurrentHashMap<>();
    /** app id + "/" + game id -> the player's game token. */
    private final Map<String, String> mTokens = new ConcurrentHashMap<>();
    /** app id + "/" + game id -> roles. */
    private final Map<String, List<JSONObject>> mRoles = new ConcurrentHashMap<>();
    private long mNextServerId = 1;
    private final Map<String, Integer> mRequests = new ConcurrentHashMap<>();
    private final AtomicInteger mSlowRequests = new AtomicInteger();
    private volatile long mSlowMillis;
    private volatile boolean mDown;
    private volatile BiPredicate<String, String> mSignedIn;

    private GatewayPaths(StandInServer server) {
        mServer = server;
    }

    public static GatewayPaths install(StandInServer server) {
        final GatewayPaths paths = new GatewayPaths(server);
        paths.route(PATH_ZONE_CURRENT, paths::zoneCurrent);
        paths.route(PATH_SERVER_LIST, paths::serverList);
        paths.route(PATH_ZONE_ALL, paths::zoneAll);
        paths.route(PATH_SERVER_ALL, paths::serverAll);
        paths.route(PATH_ZONE_ENTIRE, paths::zoneEntire);
        paths.route(PATH_ROLE_HISTORY, paths::roleHistory);
        return paths;
    }

    /** Counts each request, then answers as the gateway is now: down, slow or normal. */
    private void route(final String path, final StandInServer.Handler handler) {
        mServer.route(path, request -> {
            mRequests.merge(path, 1, Integer::sum);
            if (mDown && !PATH_ROLE_HISTORY.equals(path)) {
                return StandInServer.Response.status(503);
            }
            // getAndUpdate never lets the counter go below zero and returns its old value, so
            // slowDown(2, 500) delays the next two requests by 500 ms each and the third goes at
            // once; a 503 answer returns before this line and leaves its slot unspent.
            long delay = mSlowRequests.getAndUpdate(n -> Math.max(0, n - 1)) > 0 ? mSlowMillis : 0;
            if (delay > 0) {
                Thread.sleep(delay);
            }
            return handler.handle(request);
        });
    }

    /** Outage: while down every gateway path answers HTTP 503 (the CDN and game server still answer). */
    public void setDown(boolean down) {
        mDown = down;
    }

    /** The next {@code requests} gateway or game-server requests are answered after {@code millis}. */
    public void slowDown(int requests, long millis) {
        mSlowMillis = millis;
        mSlowRequests.set(requests);
    }

    /** How many requests reached this path so far. */
    public int requests(String path) {
        Integer count = mRequests.get(path);
        return count == null ? 0 : count;
    }

    /** Adds a zone to the app; the app's first zone is the one every version is in by default. */
    public synchronized void addZone(String appId, long zoneId, String zoneName) {
        Game game = mGames.get(appId);
        if (game == null) {
            game = new Game();
            mGames.put(appId, game);
        }
        game.zones.put(zoneId, new Zone(zoneId, zoneName));
        game.zoneOrder.add(zoneId);
    }

    /** Puts one app version in another zone (for example a review build). */
    public void setVersionZone(String appId, String appVersion, long zoneId) {
        mGames.get(appId).versionZones.put(appVersion, zoneId);
    }

    /** Adds a server to the named group of the zone (the group is made when new); returns its id. */
    public synchronized long addServer(String appId, long zoneId, String groupName, String serverName) throws Exception {
        Zone zone = mGames.get(appId).zones.get(zoneId);
        JSONObject group = null;
        for (JSONObject g : zone.groups) {
            if (groupName.equals(g.getString("groupName"))) {
                group = g;
            }
        }
        if (group == null) {
            group = new JSONObject().put("groupId", zone.groups.size() + 1).put("groupName", groupName)
                    .put("servers", new JSONArray());
            zone.groups.add(group);
        }
        long serverId = mNextServerId++;
        group.getJSONArray("servers").put(new JSONObject().put("serverId", serverId).put("serverName", serverName)
                .put("groupId", group.getInt("groupId")).put("zoneId", zoneId));
        return serverId;
    }

    /**
     * Also accept the players another stand-in signed in, e.g. the account server's
     * {@code (gameId, gameToken) -> accounts.checkGameToken(gameId, gameToken) != null}.
     */
    public GatewayPaths acceptSignedIn(BiPredicate<String, String> signedIn) {
        mSignedIn = signedIn;
        return this;
    }

    /** A player of the app signed in with this game id and token. */
    public void addPlayer(String appId, String gameId, String gameToken) {
        mTokens.put(appId + "/" + gameId, gameToken);
    }

    /** The player made a role on a server. */
    public void addRole(String appId, String gameId, long serverId, String roleName, int level) throws Exception {
        String key = appId + "/" + gameId;
        if (!mRoles.containsKey(key)) {
            mRoles.put(key, new CopyOnWriteArrayList<JSONObject>());
        }
        mRoles.get(key).add(new JSONObject().put("serverId", serverId).put("roleName", roleName).put("level", level));
    }

    /** Writes the CDN's copy of the app's current zone and of that zone's whole server list. */
    public void publishCdn(String appId, String channel) throws Exception {
        Zone zone = zoneOf(mGames.get(appId), "");
        final String zoneFile = new JSONObject().put("data", zoneJson(zone)).toString();
        // A page size of max(1, groups) puts every group on page 1; with 5 groups this gives
        // page(zone, 1, 5), so pages is (5 + 4) / 5 = 1.
        final String listFile = new JSONObject().put("data", page(zone, 1, Math.max(1, zone.groups.size()))).toString();
        String dir = CDN_PREFIX + "/gm/" + appId + "/" + channel;
        mServer.route(dir + "/hotfix.json", r -> json(zoneFile));
        mServer.route(dir + "/server_group.json", r -> json(listFile));
    }

    private static StandInServer.Response json(String text) {
        return new StandInServer.Response(200, text, "application/json; charset=utf-8");
    }

    private static Zone zoneOf(Game game, String appVersion) {
        Long id = appVersion == null ? null : game.versionZones.get(appVersion);
        return game.zones.get(id != null ? id : game.zoneOrder.get(0));
    }

    private static JSONObject zoneJson(Zone zone) throws Exception {
        return new JSONObject().put("zoneId", zone.id).put("zoneName", zone.name);
    }

    private static JSONArray servers(Zone zone) throws Exception {
        JSONArray servers = new JSONArray();
        for (JSONObject group : zone.groups) {
            JSONArray list = group.getJSONArray("servers");
            for (int i = 0; i < list.length(); i++) {
                servers.put(list.get(i));
            }
        }
        return servers;
    }

    private static JSONObject page(Zone zone, int page, int pageSize) throws Exception {
        int count = zone.groups.size();
        JSONArray datas = new JSONArray();
        for (int i = (page - 1) * pageSize; i < Math.min(count, page * pageSize); i++) {
            datas.put(zone.groups.get(i));
        }
        JSONArray servers = servers(zone);
        JSONObject recommend = servers.length() == 0 ? new JSONObject() : servers.getJSONObject(servers.length() - 1);
        // pages rounds up by integer division: 5 groups with page_size 2 give (5 + 1) / 2 = 3, and
        // page 3 holds only index 4; recommend is the last server of the last group in the order
        // added.
        return new JSONObject().put("count", count).put("pages", (count + pageSize - 1) / pageSize)
                .put("recommend", recommend).put("datas", datas);
    }

    private static StandInServer.Response answer(int code, String msg, Object data) throws Exception {
        JSONObject answer = new JSONObject().put("code", code).put("msg", msg);
        if (data != null) {
            answer.put("data", data);
        }
        return StandInServer.Response.json(answer);
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private StandInServer.Response zoneCurrent(StandInServer.Request request) throws Exception {
        Game game = mGames.get(String.valueOf(request.get("app_id")));
        if (game == null) {
            return answer(CODE_APP_UNKNOWN, "app not found", null);
        }
        return answer(0, "ok", zoneJson(zoneOf(game, request.get("app_version"))));
    }

    private StandInServer.Response serverList(StandInServer.Request request) throws Exception {
        Game game = mGames.get(String.valueOf(request.get("app_id")));
        if (game == null) {
            return answer(CODE_APP_UNKNOWN, "app not found", null);
        }
        int page = toInt(request.get("page"));
        int pageSize = toInt(request.get("page_size"));
        if (page < 1 || pageSize < 1) {
            return answer(CODE_BAD_PAGE, "page and page_size must be 1 or more", null);
        }
        return answer(0, "ok", page(zoneOf(game, request.get("app_version")), page, pageSize));
    }

    private StandInServer.Response zoneAll(StandInServer.Request request) throws Exception {
        Game game = mGames.get(String.valueOf(request.get("app_id")));
        if (game == null) {
            return answer(CODE_APP_UNKNOWN, "app not found", null);
        }
        JSONArray zones = new JSONArray();
        for (Long id : game.zoneOrder) {
            zones.put(zoneJson(game.zones.get(id)));
        }
        return answer(0, "ok", zones);
    }

    private StandInServer.Response serverAll(StandInServer.Request request) throws Exception {
        Game game = mGames.get(String.valueOf(request.get("app_id")));
        if (game == null) {
            return answer(CODE_APP_UNKNOWN, "app not found", null);
        }
        Zone zone;
        try {
            zone = game.zones.get(Long.parseLong(String.valueOf(request.get("zone_id"))));
        } catch (NumberFormatException e) {
            zone = null;
        }
        if (zone == null) {
            return answer(CODE_ZONE_UNKNOWN, "zone not found", null);
        }
        return answer(0, "ok", servers(zone));
    }

    private StandInServer.Response zoneEntire(StandInServer.Request request) throws Exception {
        Game game = mGames.get(String.valueOf(request.get("app_id")));
        if (game == null) {
            return answer(CODE_APP_UNKNOWN, "app not found", null);
        }
        JSONArray zones = new JSONArray();
        for (Long id : game.zoneOrder) {
            Zone zone = game.zones.get(id);
            zones.put(zoneJson(zone).put("servers", servers(zone)));
        }
        return answer(0, "ok", zones);
    }

    private StandInServer.Response roleHistory(StandInServer.Request request) throws Exception {
        String key = request.get("app_id") + "/" + request.get("game_id");
        String token = request.get("game_token");
        JSONObject answer = new JSONObject();
        BiPredicate<String, String> signedIn = mSignedIn;
        if (token == null || token.isEmpty() || !token.equals(mTokens.get(key))
                && (signedIn == null || !signedIn.test(request.get("game_id"), token))) {
            return StandInServer.Response.json(answer.put("result", 0).put("error_msg", "game_token invalid")
                    .put("data", new JSONArray()));
        }
        List<JSONObject> roles = mRoles.containsKey(key) ? mRoles.get(key) : new ArrayList<JSONObject>();
        return StandInServer.Response.json(answer.put("result", 1).put("error_msg", "").put("data", new JSONArray(roles)));
    }
}
