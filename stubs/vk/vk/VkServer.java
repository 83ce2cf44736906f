/*
 * Replacement for VK's mobile audio pages and the recommended-proxy service, which can't be
 * reached here: an HTTP server on a loopback port that computes every answer from the track
 * catalogue and proxy list in stubs/vk/catalogue.json. The start and the tests run it in-process.
 */
package vk;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VkServer {

    public static final int PAGE_SIZE = 5;

    public static class Proxy {
        public String ip;
        public int port;
        public int load;
    }

    public static class Track {
        public int id;
        public int owner_id;
        public String artist;
        public String title;
        public int duration;
        public String url;
    }

    static class Catalogue {
        List<Proxy> proxies;
        LinkedHashMap<String, List<Track>> owners;
    }

    /** The proxies on offer; with none, the recommended-proxy service answers 503. */
    public static List<Proxy> proxies;
    /** Every owner's list by owner id, a group's with a leading minus. */
    public static Map<String, List<Track>> owners;

    /**
     * Starts the server on a free loopback port and returns its base URL.
     */
    public static String start() throws IOException {
        Catalogue catalogue;
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/vk/catalogue.json"), StandardCharsets.UTF_8)) {
            catalogue = new Gson().fromJson(reader, Catalogue.class);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        proxies = catalogue.proxies;
        owners = catalogue.owners;
        for (Map.Entry<String, List<Track>> owner : owners.entrySet()) {
            for (int i = 0; i < owner.getValue().size(); i++) {
                Track track = owner.getValue().get(i);
                track.id = i + 1;
                track.owner_id = Integer.parseInt(owner.getKey());
                track.url = baseUrl + "audio/" + track.owner_id + "_" + track.id + ".mp3";
            }
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
        return baseUrl;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = readForm(exchange);
        if (path.equals("/recommended")) {
            Proxy best = null;
            for (Proxy proxy : proxies) {
                if (best == null || proxy.load < best.load) best = proxy;
            }
            if (best == null) {
                send(exchange, 503, "text/plain", "no proxy available");
                return;
            }
            JsonObject body = new JsonObject();
            JsonObject proxy = new JsonObject();
            proxy.addProperty("ip", best.ip);
            proxy.addProperty("port", best.port);
            body.add("proxy", proxy);
            JsonObject info = new JsonObject();
            info.addProperty("load", best.load);
            info.addProperty("proxies", proxies.size());
            body.add("info", info);
            send(exchange, 200, "application/json", body.toString());
        } else if (path.matches("/audios-?\\d+")) {
            List<Track> tracks = owners.get(path.substring("/audios".length()));
            JsonArray page = new Gson().toJsonTree(page(tracks != null ? tracks : new ArrayList<Track>(), form)).getAsJsonArray();
            JsonObject body = new JsonObject();
            body.add("response", page);
            send(exchange, 200, "application/json", body.toString());
        } else if (path.equals("/audio") && form.containsKey("q")) {
            String query = form.get("q").toLowerCase(Locale.ROOT);
            List<Track> found = new ArrayList<>();
            for (List<Track> tracks : owners.values()) {
                for (Track track : tracks) {
                    if (track.artist.toLowerCase(Locale.ROOT).contains(query) || track.title.toLowerCase(Locale.ROOT).contains(query)) {
                        found.add(track);
                    }
                }
            }
            StringBuilder html = new StringBuilder("<html><body>\n");
            for (Track track : page(found, form)) {
                html.append("<div class=\"audio_item\" data-id=\"").append(track.owner_id).append('_').append(track.id)
                        .append("\" data-duration=\"").append(track.duration)
                        .append("\" data-url=\"").append(escape(track.url))
                        .append("\"><span class=\"artist\">").append(escape(track.artist))
                        .append("</span> - <span class=\"title\">").append(escape(track.title)).append("</span></div>\n");
            }
            send(exchange, 200, "text/html; charset=utf-8", html.append("</body></html>").toString());
        } else {
            send(exchange, path.startsWith("/audio") ? 400 : 404, "text/plain", "bad request: " + path);
        }
    }

    private static List<Track> page(List<Track> tracks, Map<String, String> form) {
        int offset = Integer.parseInt(form.containsKey("offset") ? form.get("offset") : "0");
        return tracks.subList(Math.min(offset, tracks.size()), Math.min(offset + PAGE_SIZE, tracks.size()));
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
