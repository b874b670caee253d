/*
 * The local replacement server for the outside sites the app calls (not part of the app): one
 * HTTP server on port 80 of this machine that hands each request to the site named by its Host
 * header. stubs/hosts points the sites' host names here (-Djdk.net.hosts.file). A site is a class
 * of this package, entered in SITES; its settings are files in stubs/server.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public final class LocalServer {
    /** Where the sites' settings files are, from the project root. */
    static final String SETTINGS_DIR = "stubs/server/";

    private static final Map<String, HttpHandler> SITES = new HashMap<String, HttpHandler>();
    static {
        SITES.put("dev.adnetwork.example", new AdNetworkSite());
        SITES.put("subscription.shelfserver.example", new SubscriptionSite());
        HttpHandler catalogs = new CatalogSite();
        for (String host : new String[] {"www.feedbooks.com", "www.blazerbook.com", "www.avayewn.com", "www.shelfserver.example", "www.ebookstore.example"}) {
            SITES.put(host, catalogs);
        }
        SITES.put("manybooks.net", new ManyBooksSite());
        // Every request to s3.amazonaws.com reaches ManyBooksSite, so that host answers only the
        // ManyBooks paths and gives a 404 for any other object.
        SITES.put("s3.amazonaws.com", SITES.get("manybooks.net"));
        SITES.put("www.gutenberg.org", new GutenbergSite());
        SITES.put("books.google.com", new GoogleBooksSite());
    }

    private LocalServer() {
    }

    /** Starts the server, once per JVM. */
    public static synchronized void start() {
        if (System.getProperty("localserver.started") != null) {
            return;
        }
        try {
            // Only plain HTTP is served, on port 80 of the loopback address, so an https address
            // for one of these hosts finds nothing listening.
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
            server.createContext("/", LocalServer::dispatch);
            server.start();
        } catch (IOException e) {
            throw new IllegalStateException("local server: " + e, e);
        }
        System.setProperty("localserver.started", "true");
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.toLowerCase(Locale.ROOT).replaceFirst(":\\d+$", "");
        HttpHandler site = SITES.get(host);
        if (site == null) {
            send(exchange, 404, "text/plain", "no site " + host);
        } else {
            site.handle(exchange);
        }
    }

    /** Sends the text; a feed (an ...xml type) goes out as real sites send it, a line break after each closing tag. */
    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        String text = type.endsWith("xml") ? body.replaceAll("(</[^>]*>|/>)<", "$1\n<") : body;
        send(exchange, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends the bytes, or only the headers when the request is a HEAD. */
    static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(head ? new byte[0] : bytes);
        }
    }

    /** The name=value pairs of a URL-encoded query. */
    static Map<String, String> query(String raw) {
        Map<String, String> pairs = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                pairs.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return pairs;
    }

    static Properties settings(String file) {
        Properties settings = new Properties();
        try (InputStream in = Files.newInputStream(Paths.get(SETTINGS_DIR + file))) {
            settings.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("settings " + file + ": " + e, e);
        }
        return settings;
    }
}
