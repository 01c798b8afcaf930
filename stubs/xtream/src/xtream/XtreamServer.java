// Stand-in for an IPTV server of the player_api.php / xmltv.php protocol, which cannot be had here.
// It serves the app in runs and tests from a JSON data file (see stubs/README.md), on 127.0.0.1.
package xtream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The HTTP side: reads each request, asks the Catalog for the answer and sends it.
 * In tests: {@code XtreamServer server = XtreamServer.start(0, "stubs/xtream/sample.json")},
 * then {@code server.url()} as the app's Host, and {@code server.stop()}.
 */
public class XtreamServer {
    // live|movie|series/{user}/{password}/{id}[.{ext}]
    private static final Pattern STREAM = Pattern.compile("(live|movie|series)/([^/]*)/([^/]*)/([^/.]+)(\\.[^/]*)?");

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Catalog catalog;

    private XtreamServer(int port, String dataFile) throws IOException {
        catalog = Catalog.load(dataFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /**
     * Starts a server on 127.0.0.1 at the given port (0 picks a free one) with the data file.
     */
    public static XtreamServer start(int port, String dataFile) throws IOException {
        return new XtreamServer(port, dataFile);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    // The address the app takes as its Host, with the trailing "/" it needs
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = host == null ? url() : "http://" + host + "/";
            Instant now = Instant.now();
            Matcher stream = STREAM.matcher(path);
            if (path.equals("player_api.php")) {
                String json = catalog.playerApi(query, base, now);
                if (json == null) send(exchange, 400, "text/plain", "unknown action");
                else send(exchange, 200, "application/json; charset=UTF-8", json);
            } else if (path.equals("xmltv.php")) {
                if (!catalog.authorized(query.get("username"), query.get("password"))) send(exchange, 403, "text/plain", "forbidden");
                else send(exchange, 200, "application/xml; charset=UTF-8", catalog.guide(base, now));
            } else if (stream.matches()) {
                sendStream(exchange, stream);
            } else if (path.startsWith("images/") && path.endsWith(".png")) {
                sendImage(exchange, path);
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    // Query values are URL-decoded; a name given twice keeps its first value
    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.putIfAbsent(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    // The stream's bytes, as many as its "size" gives, for a user allowed to watch
    private void sendStream(HttpExchange exchange, Matcher stream) throws IOException {
        if (!catalog.authorized(stream.group(2), stream.group(3))) {
            send(exchange, 403, "text/plain", "forbidden");
            return;
        }
        long size = catalog.streamSize(stream.group(1), stream.group(4));
        if (size < 0) {
            send(exchange, 404, "text/plain", "no such stream");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        // 0 would mean a chunked reply to HttpServer, -1 an empty one
        exchange.sendResponseHeaders(200, size == 0 ? -1 : size);
        byte[] chunk = new byte[8192];
        for (int i = 0; i < chunk.length; i++) chunk[i] = (byte) (i * 31 + 7);
        try (OutputStream body = exchange.getResponseBody()) {
            for (long left = size; left > 0; left -= chunk.length) {
                body.write(chunk, 0, (int) Math.min(left, chunk.length));
            }
        }
    }

    // A solid square, its colour taken from the image's name, for icons, covers and backdrops
    private void sendImage(HttpExchange exchange, String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Standalone start: {@code XtreamServer <port> <data file>}. Runs until stopped.
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: XtreamServer <port> <data file>");
            System.exit(2);
        }
        XtreamServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("Xtream stand-in serving " + args[1] + " at " + server.url());
        Thread.currentThread().join();
    }
}
