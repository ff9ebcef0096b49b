/*
 * Stand-in for the app's server, for tests and tries on this machine: sign-up, log-in and
 * verification by SMS code, hotspots near a point, connection reports and hotspot ads.
 * SMS are not sent: each code goes to an outbox that whoever plays the phone takes per number
 * (GET /outbox?device_id=N, which empties it) and delivers to the app as an SMS. Connection reports can be read
 * back with GET /connections?device_id=N.
 * Run from the project folder: java stubs/HotspotServer.java [port]   (default 18080)
 * Hotspots come from stubs/hotspots.csv, the ad image from stubs/ad.png.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class HotspotServer {
    static final double NEARBY_METRES = 1000;
    static final Set<String> devices = ConcurrentHashMap.newKeySet();
    static final Map<String, String> codes = new ConcurrentHashMap<>();
    static final Map<String, String> outbox = new ConcurrentHashMap<>();
    static final Map<String, List<String>> connections = new ConcurrentHashMap<>();
    static final SecureRandom random = new SecureRandom();
    static List<Map<String, String>> hotspots = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        List<String> lines = Files.readAllLines(Path.of("stubs", "hotspots.csv"));
        String[] columns = lines.get(0).split(",");
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split(",", -1);
            Map<String, String> hotspot = new HashMap<>();
            for (int i = 0; i < columns.length; i++) hotspot.put(columns[i], values[i]);
            hotspots.add(hotspot);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", HotspotServer::handle);
        server.start();
        System.out.println("HotspotServer listening on port " + port);
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String query = ex.getRequestURI().getRawQuery();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> p = form(query == null ? body : query + "&" + body);
            String id = p.getOrDefault("device_id", "");
            switch (ex.getRequestURI().getPath()) {
                case "/signup_device":
                    if (!devices.add(id)) { reply(ex, 409, "number already known"); return; }
                    sendCode(id);
                    reply(ex, 200, "code sent");
                    return;
                case "/login_device":
                    if (!devices.contains(id)) { reply(ex, 404, "unknown number"); return; }
                    sendCode(id);
                    reply(ex, 200, "code sent");
                    return;
                case "/verify_auth_code":
                    boolean ok = p.containsKey("code") && p.get("code").equals(codes.get(id));
                    reply(ex, ok ? 200 : 403, ok ? "verified" : "wrong code");
                    return;
                case "/outbox":
                    String sms = outbox.remove(id);
                    reply(ex, sms == null ? 404 : 200, sms == null ? "" : sms);
                    return;
                case "/get_ssid_by_location":
                    reply(ex, 200, nearby(Double.parseDouble(p.get("latitude")), Double.parseDouble(p.get("longitude"))));
                    return;
                case "/update_ueactivity_connected":
                    connections.computeIfAbsent(id, k -> new ArrayList<>()).add(p.get("ssid"));
                    reply(ex, 200, "recorded");
                    return;
                case "/connections":
                    reply(ex, 200, String.join("\n", connections.getOrDefault(id, List.of())));
                    return;
                case "/get_ad_image":
                    String wlan = p.get("wlan_id");
                    if (hotspots.stream().noneMatch(h -> h.get("wlan_id").equals(wlan))) { reply(ex, 404, "no ad"); return; }
                    byte[] png = Files.readAllBytes(Path.of("stubs", "ad.png"));
                    ex.getResponseHeaders().set("Content-Type", "image/png");
                    send(ex, 200, png);
                    return;
                default:
                    reply(ex, 404, "no such call");
            }
        } catch (RuntimeException e) {
            reply(ex, 400, "bad request: " + e);
        }
    }

    static void sendCode(String id) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(id, code);
        outbox.put(id, "Your verification code is " + code);
    }

    static String nearby(double lat, double lon) {
        StringBuilder json = new StringBuilder("[");
        for (Map<String, String> h : hotspots) {
            if (metres(lat, lon, Double.parseDouble(h.get("latitude")), Double.parseDouble(h.get("longitude"))) >= NEARBY_METRES) continue;
            if (json.length() > 1) json.append(",");
            json.append(String.format("{\"loc_id\":\"%s\",\"ssid_latitude\":\"%s\",\"ssid_longitude\":\"%s\",\"ssid_name\":\"%s\","
                            + "\"pass_key\":\"%s\",\"wifi_security\":\"%s\",\"cipher\":\"%s\",\"wlan_id\":\"%s\"}",
                    h.get("loc_id"), h.get("latitude"), h.get("longitude"), h.get("ssid"),
                    h.get("pass_key"), h.get("security"), h.get("cipher"), h.get("wlan_id")));
        }
        return json.append("]").toString();
    }

    /** Great-circle distance (haversine). */
    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> params = new HashMap<>();
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    static void reply(HttpExchange ex, int status, String text) throws IOException {
        send(ex, status, text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
