/*
 * Stand-in for the ad network's configuration server, dev.adnetwork.example (not part of the
 * app). It answers GET /api/api.ashx?cmd=Multi&sig=... as the app's ConfigUpdateTask reads it:
 * a JSON object whose fields come from adnetwork.properties (a dotted name is a nested field);
 * each nested object (main_config, ...) goes out encrypted for the asking device, under a key made
 * of the MD5 of its device id (read from the encrypted sig) and the answer's random "key".
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.zalratec.books.talrarel.Utilities.SecurityUtil.SecurityUtil;
import com.zalratec.books.talrarel.Utilities.SecurityUtil.WebsafeBase64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

final class AdNetworkSite implements HttpHandler {
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = LocalServer.query(exchange.getRequestURI().getRawQuery());
        if (!"Multi".equals(query.get("cmd")) || query.get("sig") == null) {
            LocalServer.send(exchange, 400, "text/plain", "cmd=Multi&sig=... expected");
            return;
        }
        try {
            String deviceId = LocalServer.query(SecurityUtil.decrypt(query.get("sig"))).get("deviceId");
            LocalServer.send(exchange, 200, "application/json", answer(deviceId).toString());
        } catch (Exception e) {
            LocalServer.send(exchange, 400, "text/plain", "bad request: " + e);
        }
    }

    private static JSONObject answer(String deviceId) throws Exception {
        Properties settings = LocalServer.settings("adnetwork.properties");
        JSONObject answer = new JSONObject();
        for (String name : settings.stringPropertyNames()) {
            String[] path = name.split("\\.");
            JSONObject node = answer;
            for (int i = 0; i < path.length - 1; i++) {
                if (node.optJSONObject(path[i]) == null) {
                    node.put(path[i], new JSONObject());
                }
                node = node.getJSONObject(path[i]);
            }
            node.put(path[path.length - 1], value(settings.getProperty(name)));
        }
        long key = RANDOM.nextLong();
        JSONArray names = answer.names();
        for (int i = 0; names != null && i < names.length(); i++) {
            JSONObject config = answer.optJSONObject(names.getString(i));
            if (config != null) {
                answer.put(names.getString(i), encrypt(config.toString(), key, deviceId));
            }
        }
        return answer.put("key", key);
    }

    /** A setting's JSON value: true/false, a whole number, or else the text. */
    private static Object value(String text) {
        if (text.equals("true") || text.equals("false")) {
            return Boolean.valueOf(text);
        }
        return text.matches("-?[1-9]\\d{0,17}|0") ? (Object) Long.valueOf(text) : text;
    }

    private static String encrypt(String plain, long key, String deviceId) throws Exception {
        byte[] desKey = new byte[24];
        System.arraycopy(SecurityUtil.md5(deviceId), 0, desKey, 0, 16);
        System.arraycopy(SecurityUtil.getBytes(key), 0, desKey, 16, 8);
        byte[] cipher = SecurityUtil.desedeEncrypt(desKey, plain.getBytes(StandardCharsets.UTF_8));
        return new String(WebsafeBase64.encode(cipher), StandardCharsets.US_ASCII);
    }
}
