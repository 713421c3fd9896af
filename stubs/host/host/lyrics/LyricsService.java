// Stand-in for the makeitpersonal lyrics web service (GET /lyrics?artist=..&title=..) that LyricsLoader asks:
// a small HTTP server on 127.0.0.1 that answers the lyrics held in a folder as "<artist> - <title>.txt",
// and the service's "no lyrics" sentence otherwise.
package host.lyrics;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class LyricsService {
    public static final String NO_LYRICS = "Sorry, We don't have lyrics for this song yet.";

    /** Starts the service on a free port and points the app's LyricsLoader at it (system property "lyrics.url"). */
    public static HttpServer start(final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/lyrics", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = new HashMap<>();
                String rawQuery = exchange.getRequestURI().getRawQuery();
                if (rawQuery != null) {
                    for (String pair : rawQuery.split("&")) {
                        String[] keyValue = pair.split("=", 2);
                        query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
                    }
                }
                File file = new File(folder, query.get("artist") + " - " + query.get("title") + ".txt");
                byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : NO_LYRICS.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        System.setProperty("lyrics.url", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }
}
