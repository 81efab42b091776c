/*
 * Answers both routes from in-memory maps that the test fills: install registers the handlers,
 * addPlayer and addReply key their entries by app id + "/" + game id, and each handler first calls
 * signedIn. signedIn accepts the player's own token, or any pair that the predicate given to
 * acceptSignedIn accepts. A token refused on the passport route gets HTTP 401, while has-new
 * answers a refusal with an ordinary JSON body.
 */
package com.teltatra.sdk.allin.standin;

import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiPredicate;

/**
 * Stand-in of the customer-service server (not the real service), installed on a
 * {@link StandInServer}. Players and replies are what a test adds; answers come from them and
 * from what was sent:
 * <ul>
 *     <li>GET /passport/token?app_id&amp;game_uid with headers game_id and game_token: for the
 *     player's own token, {result:1, service_token, sid, uid = game_uid, ssecurity}, a new
 *     service token and security each time; otherwise HTTP 401 {result:0, error_msg}.</li>
 *     <li>GET /feedback/has-new?app_id with headers game_id and game_token: {result:1, has_new},
 *     true while the player has a reply not yet read; a wrong token gets {result:0, error_msg}.</li>
 * </ul>
 */
public final class CustomerServicePaths {

    public static final String PATH_PASSPORT_TOKEN = "/passport/token";
    public static final String PATH_FEEDBACK_HAS_NEW = "/feedback/has-new";
    public static final String SID = "allin.customer.service";

    /** app id + "/" + game id -> game token. */
    private final Map<String, String> mTokens = new ConcurrentHashMap<>();
    /** app id + "/" + game id -> unread replies. */
    private final Map<String, Integer> mUnread = new ConcurrentHashMap<>();
    /** game uid -> the service token issued last. */
    private final Map<String, String> mServiceTokens = new ConcurrentHashMap<>();
    private volatile BiPredicate<String, String> mSignedIn;

    private CustomerServicePaths() {
    }

    public static CustomerServicePaths install(StandInServer server) {
        final CustomerServicePaths paths = new CustomerServicePaths();
        server.route(PATH_PASSPORT_TOKEN, paths::passportToken);
        server.route(PATH_FEEDBACK_HAS_NEW, paths::hasNew);
        return paths;
    }

    /**
     * Also accept the players another stand-in signed in, e.g. the account server's
     * {@code (gameId, gameToken) -> accounts.checkGameToken(gameId, gameToken) != null}.
     */
    public CustomerServicePaths acceptSignedIn(BiPredicate<String, String> signedIn) {
        mSignedIn = signedIn;
        return this;
    }

    public void addPlayer(String appId, String gameId, String gameToken) {
        mTokens.put(appId + "/" + gameId, gameToken);
    }

    /** Customer service answered the player's feedback; the reply is unread. */
    public void addReply(String appId, String gameId) {
        mUnread.merge(appId + "/" + gameId, 1, Integer::sum);
    }

    /** The service token issued last for this user, or null. */
    public String serviceTokenOf(String gameUid) {
        return gameUid == null ? null : mServiceTokens.get(gameUid);
    }

    private boolean signedIn(StandInServer.Request request) {
        String token = request.headers.get("game_token");
        String gameId = request.headers.get("game_id");
        BiPredicate<String, String> signedIn = mSignedIn;
        return token != null && !token.isEmpty() && (token.equals(mTokens.get(request.get("app_id") + "/" + gameId))
                || signedIn != null && signedIn.test(gameId, token));
    }

    private StandInServer.Response passportToken(StandInServer.Request request) throws Exception {
        if (!signedIn(request)) {
            JSONObject refused = new JSONObject().put("result", 0).put("error_msg", "game_token invalid");
            return new StandInServer.Response(401, refused.toString(), "application/json; charset=utf-8");
        }
        String uid = request.get("game_uid");
        String serviceToken = UUID.randomUUID().toString();
        if (uid != null) {
            mServiceTokens.put(uid, serviceToken);
        }
        return StandInServer.Response.json(new JSONObject().put("result", 1).put("service_token", serviceToken)
                .put("sid", SID).put("uid", uid).put("ssecurity", UUID.randomUUID().toString()));
    }

    private StandInServer.Response hasNew(StandInServer.Request request) throws Exception {
        if (!signedIn(request)) {
            return StandInServer.Response.json(new JSONObject().put("result", 0).put("error_msg", "game_token invalid"));
        }
        Integer unread = mUnread.get(request.get("app_id") + "/" + request.headers.get("game_id"));
        return StandInServer.Response.json(new JSONObject().put("result", 1).put("has_new", unread != null && unread > 0));
    }
}
