/*
 * Stand-in for the SDK's backend (the game's FQS, sign-in and API server), which cannot be had.
 * A plain HTTP server on 127.0.0.1 that answers every endpoint RuntimeHttpService calls from the
 * request and the data folder (stubs/server/data, on the class path under standin/): apps.json
 * holds the apps and their keys and intervals, games.json the games with their information,
 * metadata and subpackages. Game metadata is signed at start with a fresh RSA key, whose public
 * half is the init reply's data_public_key. Unknown apps, games and tokens get a ret_code error.
 * Files under data/files are served at /files/. Every request is recorded in `requests`.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendServer {
    public static final int OK = 0;
    public static final int UNKNOWN_APP = 40001;
    public static final int BAD_REQUEST = 40002;
    public static final int TOKEN_INVALID = 42001;
    public static final int USER_TOKEN_INVALID = 42021;
    public static final int UNKNOWN_GAME = 43001;

    /** One request as it arrived. */
    public static final class Seen {
        public final String path;
        public final Map<String, List<String>> headers;

        Seen(String path, Map<String, List<String>> headers) {
            this.path = path;
            this.headers = headers;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }
    }

    public final List<Seen> requests = new CopyOnWriteArrayList<>();
    /** Report events received, in order. */
    public final List<JSONObject> reports = new CopyOnWriteArrayList<>();

    private final HttpServer server;
    private final String base;
    private final JSONObject apps;
    private final JSONObject games;
    private final KeyPair keyPair;
    /** access token -> app id, refresh token -> app id, user token -> user id */
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, String> userTokens = new ConcurrentHashMap<>();

    private BackendServer() throws Exception {
        apps = new JSONObject(resource("apps.json"));
        games = new JSONObject(resource("games.json"));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static BackendServer start() throws Exception {
        return new BackendServer();
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    /** Requests whose path starts with prefix. */
    public int count(String prefix) {
        int n = 0;
        for (Seen seen : requests) {
            if (seen.path.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }

    public Seen last(String prefix) {
        Seen found = null;
        for (Seen seen : requests) {
            if (seen.path.startsWith(prefix)) {
                found = seen;
            }
        }
        return found;
    }

    /** Makes every refresh token and user token issued so far invalid, as on expiry. */
    public void expireTokens() {
        refreshTokens.clear();
        userTokens.clear();
    }

    /** The app's entry in apps.json, or null. */
    public JSONObject app(String appId) throws JSONException {
        JSONArray list = apps.getJSONArray("apps");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("app_id").equals(appId)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        requests.add(new Seen(path, exchange.getRequestHeaders()));
        Seen seen = requests.get(requests.size() - 1);
        try {
            if (path.startsWith("/files/")) {
                serveFile(exchange, path.substring("/files/".length()));
                return;
            }
            JSONObject reply;
            if (path.matches("/op/(\\w+/)?fqs/v\\d+/.*")) {
                reply = fqs(path.substring(path.lastIndexOf('/') + 1));
            } else {
                JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
                reply = api(path, request, seen);
            }
            send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            String reply = "{\"ret_code\":" + BAD_REQUEST + ",\"ret_msg\":" + JSONObject.quote(e.toString()) + "}";
            send(exchange, 200, reply.getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject fqs(String encodedAppId) throws JSONException {
        JSONArray list = apps.getJSONArray("apps");
        for (int i = 0; i < list.length(); i++) {
            String appId = list.getJSONObject(i).getString("app_id");
            String encoded = Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(appId.getBytes(StandardCharsets.UTF_8));
            if (encoded.equals(encodedAppId)) {
                JSONObject cluster = new JSONObject().put("domain", base).put("init", "/api/init").put("weight", 100);
                return new JSONObject().put("op", new JSONObject().put("clusters", new JSONArray().put(cluster)));
            }
        }
        return error(UNKNOWN_APP, "unknown app");
    }

    private JSONObject api(String path, JSONObject request, Seen seen) throws Exception {
        if (path.equals("/api/init")) {
            return init(request);
        }
        if (path.equals("/api/refresh_token")) {
            String appId = refreshTokens.remove(request.optString("refresh_token"));
            if (appId == null) {
                return error(TOKEN_INVALID, "refresh token invalid");
            }
            JSONObject app = app(appId);
            return ok(new JSONObject().put("access_token", issue(accessTokens, appId))
                    .put("refresh_token", issue(refreshTokens, appId))
                    .put("expires_in", app.getInt("expires_in")));
        }
        // Every other call needs the app token from init or refresh.
        String bearer = seen.header("Authorization");
        if (bearer == null || !accessTokens.containsKey(bearer.replace("Bearer ", ""))) {
            return error(TOKEN_INVALID, "access token invalid");
        }
        if (path.equals("/api/auth")) {
            String signature = request.optString("user_signature");
            if (signature.isEmpty()) {
                return error(BAD_REQUEST, "user_signature empty");
            }
            String userId = "u" + Integer.toHexString(signature.hashCode());
            return ok(new JSONObject().put("user_id", userId).put("token", issue(userTokens, userId)));
        }
        if (path.equals("/api/report")) {
            JSONArray events = request.getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                reports.add(events.getJSONObject(i));
            }
            return ok(null);
        }
        if (path.equals("/api/game_signature")) {
            JSONObject game = game(request.optString("game_id"));
            if (game == null) {
                return error(UNKNOWN_GAME, "game not found");
            }
            String meta = game.getJSONObject("meta").toString().replace("{base}", base);
            return ok(new JSONObject().put("secret_enc_type", game.getString("secret_enc_type"))
                    .put("game_meta_str", meta).put("game_signature_hash", sign(meta)));
        }
        // The rest are a user's calls.
        String userId = userTokens.get(String.valueOf(seen.header("sud-sdk-user-token")));
        if (userId == null) {
            return error(USER_TOKEN_INVALID, "user token invalid");
        }
        if (path.equals("/api/ping")) {
            return ok(null);
        }
        JSONObject game = game(request.optString("game_id"));
        if (game == null) {
            return error(UNKNOWN_GAME, "game not found");
        }
        String gameId = game.getString("game_id");
        switch (path) {
            case "/api/game_info":
                return ok(new JSONObject().put("game_id", gameId).put("game_name", game.getString("game_name"))
                        .put("game_version", game.getString("game_version"))
                        .put("game_icon", game.getString("game_icon").replace("{base}", base))
                        .put("game_desc", game.getString("game_desc")));
            case "/api/get_game_subpackages":
                JSONArray subpackages = new JSONArray(game.getJSONArray("subpackages").toString().replace("{base}", base));
                return ok(new JSONObject().put("code_version", request.optString("code_version")).put("subpackages", subpackages));
            default:
                return error(BAD_REQUEST, "unknown path " + path);
        }
    }

    private JSONObject init(JSONObject request) throws Exception {
        JSONObject app = app(request.optString("app_id"));
        if (app == null || !app.getString("app_key").equals(request.optString("app_key"))) {
            return error(UNKNOWN_APP, "unknown app or wrong app key");
        }
        String appId = app.getString("app_id");
        JSONObject apiCfg = new JSONObject()
                .put("refresh_token_url", "/api/refresh_token").put("auth_url", "/api/auth")
                .put("ping_url", "/api/ping").put("report_url", "/api/report")
                .put("get_code_url", "/api/get_code").put("get_session_url", "/api/get_session")
                .put("get_game_signature_url", "/api/game_signature").put("create_order_url", "/api/create_order")
                .put("complete_order_url", "/api/complete_order").put("get_game_subpackages_url", "/api/get_game_subpackages")
                .put("get_game_info_url", "/api/game_info");
        JSONObject data = new JSONObject()
                .put("access_token", issue(accessTokens, appId))
                .put("refresh_token", issue(refreshTokens, appId))
                .put("expires_in", app.getInt("expires_in"))
                .put("session_id", UUID.randomUUID().toString())
                .put("channel_id", app.getInt("channel_id"))
                .put("api_cfg", apiCfg)
                .put("stat_cfg", new JSONObject().put("user_duration_interval", app.getInt("user_duration_interval")))
                .put("timer_cfg", new JSONObject().put("ping_interval", app.getInt("ping_interval")))
                // engine plugins are served from data/files/plugin/<version>/
                .put("engine_cfg", new JSONObject().put("v1", new JSONObject().put("domain", base)
                        .put("path", "/files/plugin/#{version}/standin-engine.zip")))
                .put("global_public_key", app.getString("global_public_key"))
                .put("obfuscation_key", app.getString("obfuscation_key"))
                .put("data_public_key", Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()));
        return ok(data);
    }

    private JSONObject game(String gameId) throws JSONException {
        JSONArray list = games.getJSONArray("games");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("game_id").equals(gameId)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private String sign(String text) throws Exception {
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(keyPair.getPrivate());
        signer.update(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signer.sign());
    }

    private static String issue(Map<String, String> tokens, String owner) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, owner);
        return token;
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        JSONObject reply = new JSONObject().put("ret_code", OK).put("ret_msg", "success");
        if (data != null) {
            reply.put("data", data);
        }
        return reply;
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("ret_code", code).put("ret_msg", message);
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        InputStream in = name.contains("..") ? null
                : BackendServer.class.getClassLoader().getResourceAsStream("standin/files/" + name);
        if (in == null) {
            send(exchange, 404, new byte[0]);
            return;
        }
        try (InputStream stream = in) {
            send(exchange, 200, readAll(stream));
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String resource(String name) throws IOException {
        try (InputStream in = BackendServer.class.getClassLoader().getResourceAsStream("standin/" + name)) {
            if (in == null) {
                throw new IOException("missing standin/" + name + " on the class path");
            }
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
