/*
 * Stand-in for the live-link web API, which can't be had here: a small HTTP server on this machine
 * that answers a form POST to /api/get_live_link.php with the version and URL that
 * live_links.properties holds for the posted item (read anew on each request), as
 * {"data":[{"version":"...","url":"..."}]}. An item the file lacks gets 404.
 * Start: java stubs/LiveLinkServer.java [port]   (default 8080, data file: -Ddata=<path>)
 */
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import static java.nio.charset.StandardCharsets.UTF_8;

public class LiveLinkServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String data = System.getProperty("data", "stubs/live_links.properties");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/get_live_link.php", exchange -> {
            String item = null;
            for (String field : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                String[] pair = field.split("=", 2);
                if (pair.length == 2 && URLDecoder.decode(pair[0], UTF_8).equals("item")) {
                    item = URLDecoder.decode(pair[1], UTF_8);
                }
            }
            Properties links = new Properties();
            try (Reader reader = Files.newBufferedReader(Paths.get(data), UTF_8)) {
                links.load(reader);
            }
            String url = item == null ? null : links.getProperty(item + ".url");
            if (!exchange.getRequestMethod().equals("POST") || url == null) {
                exchange.sendResponseHeaders(exchange.getRequestMethod().equals("POST") ? 404 : 405, -1);
                exchange.close();
                return;
            }
            byte[] reply = ("{\"data\":[{\"version\":\"" + json(links.getProperty(item + ".version", ""))
                    + "\",\"url\":\"" + json(url) + "\"}]}").getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        System.out.println("Live-link stand-in on http://localhost:" + port + "/api/ serving " + data);
    }

    private static String json(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
