// Stand-in for the photo-set REST API that CustomAds calls, which can't be had here. Start it with
// `java stubs/server/photoset/PhotosetApi.java [port] [photos file]` (defaults 8089 and photos.tsv beside
// it). It answers method=flickr.photosets.getPhotos for the photoset_id asked from the photos file, one photo
// a line: photoset id, title "<package>_<app name>", description and icon file, tab-separated; the icons in
// icons/ beside that file are served under /icons/. An unknown method or photoset answers "stat":"fail".
package photoset;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

import static java.nio.charset.StandardCharsets.UTF_8;

public class PhotosetApi {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port, Paths.get(args.length > 1 ? args[1] : "stubs/server/photoset/photos.tsv"));
        System.out.println("Photo-set API stand-in on http://127.0.0.1:" + port);
    }

    /** Serves the photos file on 127.0.0.1; port 0 takes a free one. */
    public static HttpServer start(int port, Path photos) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/services/rest/", exchange -> answer(exchange, photos));
        server.createContext("/icons/", exchange -> {
            Path icon = photos.resolveSibling("icons").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
            boolean found = Files.isRegularFile(icon);
            send(exchange, found ? 200 : 404, "image/png", found ? Files.readAllBytes(icon) : new byte[0]);
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Path photos) throws IOException {
        Map<String, String> query = new HashMap<>();
        // Only method and photoset_id are read; unlike the real photo-set service, no API key is
        // checked, and format, extras and paging parameters change nothing.
        for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(URLDecoder.decode(keyValue[0], UTF_8), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], UTF_8) : "");
        }
        String set = query.get("photoset_id");
        String icons = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/icons/";
        StringJoiner photo = new StringJoiner(",");
        for (String line : Files.readAllLines(photos, UTF_8)) {
            String[] field = line.split("\t");
            if (field.length == 4 && field[0].equals(set))
                photo.add("{\"title\":" + quote(field[1]) + ",\"description\":{\"_content\":" + quote(field[2])
                        + "},\"url_s\":" + quote(icons + field[3]) + "}");
        }
        String body;
        if (!"flickr.photosets.getPhotos".equals(query.get("method")))
            body = "{\"stat\":\"fail\",\"code\":112,\"message\":\"Method not found\"}";
        else if (photo.length() == 0)
            body = "{\"stat\":\"fail\",\"code\":1,\"message\":\"Photoset not found\"}";
        else
            body = "{\"photoset\":{\"id\":" + quote(set) + ",\"photo\":[" + photo + "]},\"stat\":\"ok\"}";
        send(exchange, 200, "application/json", body.getBytes(UTF_8));
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
