/*
 * Stand-in for the app's subscription server, subscription.shelfserver.example (not part of the
 * app). It keeps the addresses it is sent, per app: POST /api/subscribe with a JSON object
 * holding appId and accountId adds the account, POST /api/unsubscribe drops it, and
 * GET /api/subValidate?appId=...&accountId=... answers true or false. A request without both ids
 * is refused (400).
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class SubscriptionSite implements HttpHandler {
    private static final Map<String, Set<String>> SUBSCRIBERS = new ConcurrentHashMap<String, Set<String>>();

    /** The addresses subscribed to the app. */
    public static Set<String> subscribers(String appId) {
        return SUBSCRIBERS.computeIfAbsent(appId, key -> ConcurrentHashMap.newKeySet());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> ids = LocalServer.query(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            try {
                JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                ids.put("appId", body.optString("appId"));
                ids.put("accountId", body.optString("accountId"));
            } catch (JSONException e) {
                LocalServer.send(exchange, 400, "text/plain", "a JSON object expected");
                return;
            }
        }
        String app = ids.get("appId");
        String account = ids.get("accountId");
        if (app == null || app.isEmpty() || account == null || account.isEmpty()) {
            LocalServer.send(exchange, 400, "text/plain", "appId and accountId expected");
        } else if (path.equals("/api/subscribe")) {
            subscribers(app).add(account);
            LocalServer.send(exchange, 200, "text/plain", "true");
        } else if (path.equals("/api/unsubscribe")) {
            subscribers(app).remove(account);
            LocalServer.send(exchange, 200, "text/plain", "true");
        } else if (path.equals("/api/subValidate")) {
            LocalServer.send(exchange, 200, "text/plain", String.valueOf(subscribers(app).contains(account)));
        } else {
            LocalServer.send(exchange, 404, "text/plain", "no " + path);
        }
    }
}
