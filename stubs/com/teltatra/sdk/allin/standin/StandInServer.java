package com.teltatra.sdk.allin.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.BiPredicate;

/**
 * Stand-in of the SDK's servers (sign-in, game centre, pay, gateway, customer service). It is not
 * the real service: a small HTTP server on a free loopback port that the example and the tests
 * start, and that answers each path the SDK's requests name with the fields the SDK reads, built
 * from what the request sent. Each area installs its paths with {@link #route}.
 */
public final class StandInServer {

    /** What a path answers. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    /** One request as the server received it. */
    public static final class Request {
        public String method;
        public String path;
        public final Map<String, String> query = new ConcurrentHashMap<>();
        /** Form fields of a form body, or the top-level fields of a JSON body, as strings. */
        public final Map<String, String> params = new ConcurrentHashMap<>();
        public final Map<String, String> headers = new ConcurrentHashMap<>();
        public final Map<String, String> cookies = new ConcurrentHashMap<>();
        public String body = "";
        public JSONObject json;

        /** A value from the query, the body or the cookies, in that order. */
        public String get(String name) {
            if (query.containsKey(name)) {
                return query.get(name);
            }
            if (params.containsKey(name)) {
                return params.get(name);
            }
            return cookies.get(name);
        }
    }

    /** An answer: a status and a body. */
    public static final class Response {
        public final int status;
        public final String body;
        public final String contentType;

        public Response(int status, String body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }

        public static Response json(JSONObject json) {
            return new Response(200, json.toString(), "application/json; charset=utf-8");
        }

        public static Response text(String text) {
            return new Response(200, text, "text/plain; charset=utf-8");
        }

        public static Response status(int status) {
            return new Response(status, "", "text/plain");
        }
    }

    private final HttpServer mServer;
    private final Map<String, Handler> mRoutes = new ConcurrentHashMap<>();

    private StandInServer(HttpServer server) {
        mServer = server;
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static StandInServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final StandInServer standIn = new StandInServer(server);
        server.createContext("/", standIn::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return standIn;
    }

    /** Starts a server on a free port of 127.0.0.1 with every area's paths installed. */
    public static StandInServer startWithAllPaths() throws IOException {
        StandInServer server = start();
        installAllPaths(server);
        return server;
    }

    /** The one place that installs every area's paths: one line per area. */
    public static void installAllPaths(StandInServer server) {
        AccountPaths accounts = AccountPaths.install(server);
        AccountManagePaths manage = AccountManagePaths.install(server, accounts);
        PassportPaths.install(server, manage);
        LoginWaysPaths.install(server, accounts, manage);
        BiPredicate<String, String> signedIn = (gameId, gameToken) -> accounts.checkGameToken(gameId, gameToken) != null;
        GatewayPaths.install(server).acceptSignedIn(signedIn);
        CustomerServicePaths.install(server).acceptSignedIn(signedIn);
        UserCenterPaths.install(server).acceptSignedIn(signedIn);
    }

    /** http://127.0.0.1:port, without a trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void route(String path, Handler handler) {
        mRoutes.put(path, handler);
    }

    /** What the path answers now, or null: lets an area extend another area's answer. */
    public Handler handler(String path) {
        return mRoutes.get(path);
    }

    public void stop() {
        mServer.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = read(exchange);
            Handler handler = mRoutes.get(request.path);
            response = handler == null ? Response.status(404) : handler.handle(request);
        } catch (Exception e) {
            response = new Response(500, String.valueOf(e), "text/plain");
        }
        byte[] bytes = response.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Request read(HttpExchange exchange) throws Exception {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        parseForm(exchange.getRequestURI().getRawQuery(), request.query);
        for (Map.Entry<String, java.util.List<String>> header : exchange.getRequestHeaders().entrySet()) {
            if (!header.getValue().isEmpty()) {
                request.headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
            }
        }
        String cookie = request.headers.get("cookie");
        if (cookie != null) {
            for (String pair : cookie.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    request.cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        request.body = readAll(exchange.getRequestBody());
        String type = request.headers.get("content-type");
        if (type != null && type.contains("json") && !request.body.isEmpty()) {
            request.json = new JSONObject(request.body);
            for (java.util.Iterator<String> it = request.json.keys(); it.hasNext(); ) {
                String key = it.next();
                request.params.put(key, String.valueOf(request.json.get(key)));
            }
        } else {
            parseForm(request.body, request.params);
        }
        return request;
    }

    private static void parseForm(String raw, Map<String, String> into) throws Exception {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
