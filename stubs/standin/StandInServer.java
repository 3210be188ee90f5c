package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the app's own server, which can't be had here. It serves, on 127.0.0.1:18473 (the
 * port the app's URL strings name): sign-in, /api/sync, /api/restore, /api/check-status and the
 * update check /app-version. The tests and the start command run it in-process.
 *
 * The subscription check stays in force: every account is "expired" (unpaid), at sign-in and at
 * /api/check-status, unless a test's own in-process call to setSubscriptionStatus says otherwise;
 * an expired account's sync and restore get 403. The update check answers the version code of the
 * setting standin.versionCode (default 2, this build's) and standin.updateCritical (default true).
 */
public final class StandInServer {
    public static final int PORT = 18473;

    private static HttpServer server;
    private static final Map<String, JSONObject> backups = new ConcurrentHashMap<>();
    private static final Map<String, String> statuses = new ConcurrentHashMap<>();

    private StandInServer() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/signin", ex -> handle(ex, StandInServer::signIn));
        server.createContext("/api/sync", ex -> handle(ex, StandInServer::sync));
        server.createContext("/api/restore", ex -> handle(ex, StandInServer::restore));
        server.createContext("/api/check-status", ex -> handle(ex, body -> new Reply(200,
                new JSONObject().put("subscription_status", status(body.optString("user_uuid"))))));
        server.createContext("/app-version", ex -> handle(ex, body -> new Reply(200, new JSONObject()
                .put("success", true)
                .put("versionCode", Integer.getInteger("standin.versionCode", 2))
                .put("url", "http://127.0.0.1:" + PORT + "/download")
                .put("isCritical", Boolean.parseBoolean(
                        System.getProperty("standin.updateCritical", "true"))))));
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** For a test's own in-process call only: no route or setting reaches it. */
    public static void setSubscriptionStatus(String userUuid, String status) {
        statuses.put(userUuid, status);
    }

    /** The backup kept for a user, or null. */
    public static JSONObject backupOf(String userUuid) {
        return backups.get(userUuid);
    }

    /** The account a phone signs in to: the same phone always gets the same account. */
    public static String accountOf(String phone) {
        return UUID.nameUUIDFromBytes(("account:" + phone).getBytes(StandardCharsets.UTF_8)).toString();
    }

    private static String status(String userUuid) {
        return statuses.getOrDefault(userUuid, "expired");
    }

    private static Reply signIn(JSONObject body) throws JSONException {
        String phone = body.optString("phone");
        if (!phone.matches("\\+?[0-9]{6,15}") || body.optString("password").isEmpty()) {
            return new Reply(401, new JSONObject().put("success", false)
                    .put("message", "Invalid phone or password"));
        }
        String uuid = accountOf(phone);
        return new Reply(200, new JSONObject().put("success", true).put("user_uuid", uuid)
                .put("name", "Shopkeeper " + phone)
                .put("subscription_status", status(uuid))
                .put("user", new JSONObject().put("account_id", uuid)
                        .put("first_name", "Shopkeeper").put("phone", phone)));
    }

    private static Reply sync(JSONObject body) throws JSONException {
        if ("expired".equals(status(body.optString("user_uuid")))) return expired();
        JSONObject backup = new JSONObject();
        for (String key : new String[]{"customers", "credits", "payments"}) {
            JSONArray rows = body.optJSONArray(key);
            backup.put(key, rows == null ? new JSONArray() : rows);
        }
        // Each sync carries the user's full set, so it replaces the previous backup.
        backups.put(body.optString("user_uuid"), backup);
        return new Reply(200, new JSONObject().put("success", true));
    }

    private static Reply restore(JSONObject body) throws JSONException {
        if ("expired".equals(status(body.optString("user_uuid")))) return expired();
        JSONObject backup = backups.get(body.optString("user_uuid"));
        return new Reply(200, backup != null ? backup : new JSONObject()
                .put("customers", new JSONArray())
                .put("credits", new JSONArray())
                .put("payments", new JSONArray()));
    }

    private static Reply expired() throws JSONException {
        return new Reply(403, new JSONObject().put("subscription_status", "expired"));
    }

    private interface Route {
        Reply answer(JSONObject body) throws Exception;
    }

    private static final class Reply {
        final int code;
        final JSONObject json;

        Reply(int code, JSONObject json) {
            this.code = code;
            this.json = json;
        }
    }

    private static void handle(HttpExchange ex, Route route) throws IOException {
        int code;
        String json;
        try {
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Reply reply = route.answer(text.isBlank() ? new JSONObject() : new JSONObject(text));
            code = reply.code;
            json = reply.json.toString();
        } catch (Exception e) {
            code = 400;
            json = "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
