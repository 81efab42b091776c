package com.teltatra.sdk.allin.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in of the SDK's game-centre account server (not the real service), installed on a
 * {@link StandInServer}. The channel's hosts point at the server's base URL, so the game centre is
 * baseUrl + "/game". Every answer is computed from what the request sent and from the accounts
 * this server created:
 * <ul>
 *     <li>POST /game/anonymous (app_id; header device-id = the visitor id): the first call for a
 *     visitor creates an account (new_user true), later calls log the same account in again. The
 *     answer carries result 1, game_id, game_token, uid, refresh_token, user_name, new_user.</li>
 *     <li>POST /game/refresh_token (app_id, game_id, refresh_token): a current refresh token gets a
 *     new game_token; any other token is refused with {@link #CODE_REFRESH_TOKEN_INVALID}.</li>
 *     <li>POST /game/login?platform&amp;app_id with a JSON body of auth tokens: logs in the user
 *     whom a token trusted through {@link #trustToken} stands for (creating the account on first
 *     use); an unknown token is refused with {@link #CODE_AUTH_TOKEN_INVALID}.</li>
 *     <li>POST /game/logout, GET /game/user_info, GET /game/logoff/status, POST /game/logoff/cancel
 *     (app_id, game_id, game_token): need the account's current game token, else
 *     {@link #CODE_GAME_TOKEN_INVALID}. Logout ends the game token; the refresh token stays, as
 *     the login history signs that account in again with it.</li>
 * </ul>
 * Every KwaiHttp request carries the headers app-id and device-id. An account keeps one session
 * per device: a new one on a device (anonymous, login, refresh_token, the QR-code login) replaces
 * that device's game and refresh token only, so one account can be signed in on two devices. The
 * session a device started last is remembered for {@link #deviceSession}.
 * A request without app_id is refused with {@link #CODE_APP_ID_MISSING}.
 */
public final class AccountPaths {

    public static final String PATH_ANONYMOUS = "/game/anonymous";
    public static final String PATH_REFRESH_TOKEN = "/game/refresh_token";
    public static final String PATH_LOGIN = "/game/login";
    public static final String PATH_LOGOUT = "/game/logout";
    public static final String PATH_USER_INFO = "/game/user_info";
    public static final String PATH_LOGOFF_STATUS = "/game/logoff/status";
    public static final String PATH_LOGOFF_CANCEL = "/game/logoff/cancel";

    /** The channel's Constant.CODE_REFRESH_TOKEN_INVALID: the stored login can never work again. */
    public static final int CODE_REFRESH_TOKEN_INVALID = 100201102;
    public static final int CODE_ACCOUNT_NOT_EXIST = 100201103;
    public static final int CODE_VISITOR_ID_MISSING = 100201104;
    public static final int CODE_APP_ID_MISSING = 100201105;
    public static final int CODE_GAME_TOKEN_INVALID = 100201106;
    public static final int CODE_AUTH_TOKEN_INVALID = 100201107;
    public static final int CODE_VISITOR_CREATE_OFF = 100201108;

    /** Platform of visitor accounts, as the channel names it. */
    public static final String PLATFORM_VISITOR = "ks_game_cloud";

    /** One account of the game centre. */
    public static final class Account {
        public final String appId;
        public final String gameId;
        public final String uid;
        public final String userName;
        public final String platform;
        /** Device (app-id + "/" + device-id) to its current game token, and to its refresh token. */
        public final Map<String, String> gameTokens = new ConcurrentHashMap<>();
        public final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
        public volatile boolean logoffPending;
        /** Bound platforms: platform name to nickname. */
        public final Map<String, String> platformAccounts = new ConcurrentHashMap<>();

        Account(String appId, String gameId, String userName, String platform) {
            this.appId = appId;
            this.gameId = gameId;
            this.uid = "u" + gameId;
            this.userName = userName;
            this.platform = platform;
        }
    }

    private final AtomicLong mNextGameId = new AtomicLong(100001);
    private final Map<String, Account> mAccountsByGameId = new ConcurrentHashMap<>();
    /** app id + "/" + platform + "/" + user key to game id. */
    private final Map<String, String> mGameIdByUser = new ConcurrentHashMap<>();
    /** platform + "/" + token to the user key it stands for and the user's name. */
    private final Map<String, String[]> mTrustedTokens = new ConcurrentHashMap<>();
    /** app-id + "/" + device-id (headers) to the game id and game token last started there. */
    private final Map<String, String[]> mDeviceSessions = new ConcurrentHashMap<>();

    private AccountPaths() {
    }

    public static AccountPaths install(StandInServer server) {
        AccountPaths paths = new AccountPaths();
        server.route(PATH_ANONYMOUS, paths::anonymous);
        server.route(PATH_REFRESH_TOKEN, paths::refreshToken);
        server.route(PATH_LOGIN, paths::login);
        server.route(PATH_LOGOUT, paths::logout);
        server.route(PATH_USER_INFO, paths::userInfo);
        server.route(PATH_LOGOFF_STATUS, paths::logoffStatus);
        server.route(PATH_LOGOFF_CANCEL, paths::logoffCancel);
        return paths;
    }

    /**
     * For the areas that issue sign-in tokens (passport, third-party stand-ins): from now on the
     * game-centre login of this platform accepts the token as the user userKey.
     */
    public void trustToken(String platform, String token, String userKey) {
        trustToken(platform, token, userKey, userKey);
    }

    /** As {@link #trustToken(String, String, String)}; a new account of the user is named userName. */
    public void trustToken(String platform, String token, String userKey, String userName) {
        mTrustedTokens.put(platform + "/" + token, new String[]{userKey, userName});
    }

    /** The account with this game id, or null. */
    public Account account(String gameId) {
        return gameId == null ? null : mAccountsByGameId.get(gameId);
    }

    /**
     * A new game token of the account on the requesting device (the QR-code login's answer to the
     * device that shows the code); that device's current refresh token stays.
     */
    public JSONObject startSession(Account account, StandInServer.Request request) throws Exception {
        String device = device(request);
        account.gameTokens.put(device, newToken("gt_"));
        account.refreshTokens.putIfAbsent(device, newToken("rt_"));
        return session(account, device);
    }

    /** The account when gameToken is a current game token of it, else null. */
    public Account checkGameToken(String gameId, String gameToken) {
        Account account = account(gameId);
        if (account == null || isEmpty(gameToken) || !account.gameTokens.containsValue(gameToken)) {
            return null;
        }
        return account;
    }

    /**
     * The account whose session this device (headers app-id and device-id) started last, while
     * that game token is still current; else null.
     */
    public Account deviceSession(StandInServer.Request request) {
        String[] started = mDeviceSessions.get(device(request));
        return started == null ? null : checkGameToken(started[0], started[1]);
    }

    /** Answers a started session and remembers it as the sending device's. */
    private StandInServer.Response started(StandInServer.Request request, JSONObject session) {
        mDeviceSessions.put(device(request), new String[]{session.optString("game_id"), session.optString("game_token")});
        return StandInServer.Response.json(session);
    }

    private static String device(StandInServer.Request request) {
        return request.headers.get("app-id") + "/" + request.headers.get("device-id");
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String newToken(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "");
    }

    private static StandInServer.Response refuse(int code, String message) throws Exception {
        return StandInServer.Response.json(new JSONObject().put("result", code).put("error_msg", message));
    }

    /** Finds or creates the account of this user and starts a new game session for it on the device. */
    private JSONObject signIn(String device, String appId, String platform, String userKey, String userName) throws Exception {
        String key = appId + "/" + platform + "/" + userKey;
        boolean created = false;
        String gameId = mGameIdByUser.get(key);
        Account account = gameId == null ? null : mAccountsByGameId.get(gameId);
        if (account == null) {
            gameId = String.valueOf(mNextGameId.getAndIncrement());
            account = new Account(appId, gameId, userName == null ? "游客" + gameId : userName, platform);
            account.platformAccounts.put(platform, account.userName);
            mAccountsByGameId.put(gameId, account);
            mGameIdByUser.put(key, gameId);
            created = true;
        }
        account.gameTokens.put(device, newToken("gt_"));
        account.refreshTokens.put(device, newToken("rt_"));
        return session(account, device).put("new_user", created);
    }

    private static JSONObject session(Account account, String device) throws Exception {
        return new JSONObject()
                .put("result", 1)
                .put("error_msg", "")
                .put("game_id", account.gameId)
                .put("game_token", account.gameTokens.get(device))
                .put("uid", account.uid)
                .put("refresh_token", account.refreshTokens.get(device))
                .put("user_name", account.userName);
    }

    private StandInServer.Response anonymous(StandInServer.Request request) throws Exception {
        String appId = request.get("app_id");
        if (isEmpty(appId)) {
            return refuse(CODE_APP_ID_MISSING, "app_id 不能为空");
        }
        String visitorId = request.headers.get("device-id");
        if (isEmpty(visitorId)) {
            return refuse(CODE_VISITOR_ID_MISSING, "缺少游客设备标识");
        }
        if ("0".equals(request.get("result")) && !mGameIdByUser.containsKey(appId + "/" + PLATFORM_VISITOR + "/" + visitorId)) {
            return refuse(CODE_VISITOR_CREATE_OFF, "暂不支持创建游客账号");
        }
        return started(request, signIn(device(request), appId, PLATFORM_VISITOR, visitorId, null));
    }

    private StandInServer.Response refreshToken(StandInServer.Request request) throws Exception {
        String appId = request.get("app_id");
        if (isEmpty(appId)) {
            return refuse(CODE_APP_ID_MISSING, "app_id 不能为空");
        }
        Account account = account(request.get("game_id"));
        if (account == null || !appId.equals(account.appId)) {
            return refuse(CODE_ACCOUNT_NOT_EXIST, "账号不存在");
        }
        String refreshToken = request.get("refresh_token");
        if (isEmpty(refreshToken) || !account.refreshTokens.containsValue(refreshToken)) {
            return refuse(CODE_REFRESH_TOKEN_INVALID, "登录已失效，请重新登录");
        }
        // The refresh token stays valid, so the next start can log in with it again.
        String device = device(request);
        account.gameTokens.put(device, newToken("gt_"));
        account.refreshTokens.put(device, refreshToken);
        return started(request, session(account, device));
    }

    private StandInServer.Response login(StandInServer.Request request) throws Exception {
        String appId = request.get("app_id");
        if (isEmpty(appId)) {
            return refuse(CODE_APP_ID_MISSING, "app_id 不能为空");
        }
        String platform = request.query.get("platform");
        if (request.json != null && !isEmpty(platform)) {
            for (java.util.Iterator<String> it = request.json.keys(); it.hasNext(); ) {
                String token = request.json.optString(it.next());
                String[] user = mTrustedTokens.get(platform + "/" + token);
                if (user != null) {
                    return started(request, signIn(device(request), appId, platform, user[0], user[1]));
                }
            }
        }
        return refuse(CODE_AUTH_TOKEN_INVALID, "授权凭证无效");
    }

    private Account sessionOf(StandInServer.Request request) {
        return checkGameToken(request.get("game_id"), request.get("game_token"));
    }

    private StandInServer.Response logout(StandInServer.Request request) throws Exception {
        Account account = sessionOf(request);
        if (account == null) {
            return refuse(CODE_GAME_TOKEN_INVALID, "登录态无效");
        }
        account.gameTokens.values().remove(request.get("game_token"));
        return StandInServer.Response.json(new JSONObject().put("result", 1).put("error_msg", ""));
    }

    private StandInServer.Response userInfo(StandInServer.Request request) throws Exception {
        Account account = sessionOf(request);
        if (account == null) {
            return refuse(CODE_GAME_TOKEN_INVALID, "登录态无效");
        }
        JSONArray bindChannel = new JSONArray();
        JSONArray platformAccount = new JSONArray();
        for (Map.Entry<String, String> entry : account.platformAccounts.entrySet()) {
            bindChannel.put(entry.getKey());
            platformAccount.put(new JSONObject().put("channel", entry.getKey()).put("nickname", entry.getValue()));
        }
        return StandInServer.Response.json(new JSONObject()
                .put("result", 1)
                .put("error_msg", "")
                .put("game_id", account.gameId)
                .put("uid", account.uid)
                .put("user_name", account.userName)
                .put("bind_channel", bindChannel)
                .put("platform_account", platformAccount));
    }

    private StandInServer.Response logoffStatus(StandInServer.Request request) throws Exception {
        Account account = sessionOf(request);
        if (account == null) {
            return refuse(CODE_GAME_TOKEN_INVALID, "登录态无效");
        }
        return StandInServer.Response.json(new JSONObject().put("result", 1).put("error_msg", "")
                .put("logoff_status", account.logoffPending ? 1 : 0));
    }

    private StandInServer.Response logoffCancel(StandInServer.Request request) throws Exception {
        Account account = sessionOf(request);
        if (account == null) {
            return refuse(CODE_GAME_TOKEN_INVALID, "登录态无效");
        }
        account.logoffPending = false;
        return StandInServer.Response.json(new JSONObject().put("result", 1).put("error_msg", ""));
    }
}
