// Stand-in for the location and weather server: answers the app's world (location) and weather requests on loopback.
package yo.server.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves the places of places.json: "/world?...&id=ID" or "&lat=..&lon=.." (nearest place) gives {"l": node};
 * "/weather?...&request=current|forecast&location=ID" gives weather computed from the place's climate.
 * "/landscape_thumbnail/SHORT_ID" gives a small PNG. An unknown id gets HTTP 404 with {"error": {"id": "notFound", "message"}}.
 */
public class StubServer {
    private static final long HOUR = 3600000L;
    private final HttpServer myServer;
    private final Map<String, JSONObject> myPlaces = new LinkedHashMap<>();
    private final Map<String, JSONObject> myClimates = new HashMap<>();

    /** Port 0 takes a free port. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    private StubServer(int port) throws IOException {
        loadPlaces();
        myServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        myServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                respond(exchange);
            }
        });
        myServer.start();
    }

    public String getUrl() {
        InetSocketAddress address = myServer.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    public void stop() {
        myServer.stop(0);
    }

    private void loadPlaces() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("places.json");
        byte[] data = in != null ? readAll(in) : Files.readAllBytes(new File("stubs/yo/server/stub/places.json").toPath());
        try {
            JSONArray places = new JSONObject(new String(data, StandardCharsets.UTF_8)).getJSONArray("places");
            for (int i = 0; i < places.length(); i++) {
                JSONObject node = places.getJSONObject(i);
                myClimates.put(node.getString("id"), (JSONObject) node.remove("climate"));
                node.put("e_digest", Integer.toHexString(node.toString().hashCode()) + "_" + node.getString("e_time_zone"));
                myPlaces.put(node.getString("id"), node);
            }
            for (JSONObject node : myPlaces.values()) {
                JSONObject city = myPlaces.get(node.optString("city"));
                if (city != null) node.put("e_city_digest", city.getString("e_digest"));
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private void respond(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/landscape_thumbnail/")) {
            send(exchange, 200, "image/png", createThumbnail(path.substring(path.lastIndexOf('/') + 1)));
            return;
        }
        int status = 200;
        JSONObject body;
        try {
            JSONObject place = findPlace(path.equals("/weather") ? query.get("location") : query.get("id"), query);
            if (place == null || !(path.equals("/world") || path.equals("/weather"))) {
                status = 404;
                body = new JSONObject().put("error", new JSONObject().put("id", "notFound").put("message", "Location not found"));
            } else if (path.equals("/world")) {
                body = new JSONObject().put("l", new JSONObject(place.toString()));
            } else {
                body = createWeather(place, "forecast".equals(query.get("request")), query.get("provider"), System.currentTimeMillis());
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        send(exchange, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** A 16x16 PNG of one colour that the short id picks, so that thumbnails tell landscapes apart. */
    private static byte[] createThumbnail(String shortId) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 256; i++) image.setRGB(i % 16, i / 16, shortId.hashCode() & 0xffffff);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> result = new HashMap<>();
        if (query == null) return result;
        for (String part : query.split("&")) {
            int i = part.indexOf('=');
            String key = URLDecoder.decode(i == -1 ? part : part.substring(0, i), "UTF-8");
            result.put(key, i == -1 ? "" : URLDecoder.decode(part.substring(i + 1), "UTF-8"));
        }
        return result;
    }

    /** By id ("gn:123" or "123"), or else the nearest place to lat/lon. */
    private JSONObject findPlace(String id, Map<String, String> query) {
        if (id != null) return myPlaces.get(id.startsWith("gn:") ? id : "gn:" + id);
        if (query.get("lat") == null || query.get("lon") == null) return null;
        double lat = Double.parseDouble(query.get("lat"));
        double lon = Double.parseDouble(query.get("lon"));
        JSONObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JSONObject node : myPlaces.values()) {
            double dLat = node.optDouble("latitude") - lat;
            double dLon = (node.optDouble("longitude") - lon) * Math.cos(Math.toRadians(lat));
            double distance = dLat * dLat + dLon * dLon;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = node;
            }
        }
        return best;
    }

    private JSONObject createWeather(JSONObject place, boolean forecast, String providerId, long now) throws Exception {
        JSONObject climate = myClimates.get(place.getString("id"));
        float timeZone = parseTimeZone(place.getString("e_time_zone"));
        climate = new JSONObject(climate.toString()).put("latitude", place.optDouble("latitude"));
        JSONObject weather;
        if (forecast) {
            long start = now - now % (3 * HOUR);
            weather = new JSONObject();
            JSONArray intervals = new JSONArray();
            for (int i = 0; i < 40; i++) {
                long t = start + i * 3 * HOUR;
                intervals.put(createMomentWeather(climate, timeZone, t + HOUR).put("start", t).put("end", t + 3 * HOUR));
            }
            weather.put("intervals", intervals);
            weather.put("updateTime", start);
            weather.put("provider", new JSONObject().put("id", providerId != null ? providerId : "yrno"));
        } else {
            long time = now - now % (HOUR / 2);
            weather = createMomentWeather(climate, timeZone, time);
            weather.put("updateTime", time);
            String icao = place.optString("icao_id", null);
            weather.put("provider", new JSONObject().put("id", providerId != null ? providerId : icao != null ? "metar" : "owm"));
            if (icao != null) weather.put("station", new JSONObject().put("id", icao).put("name", place.optString("icao_name", icao)));
        }
        return new JSONObject().put("weather", weather).put("httpHeaders", new JSONObject().put("maxAge", 1800));
    }

    /**
     * Temperature: the yearly mean, plus a season swing (warmest mid July in the north), the local hour (warmest at 15:00)
     * and a drift from day to day; clouds change every 6 hours.
     */
    private static JSONObject createMomentWeather(JSONObject climate, float timeZone, long gmt) throws Exception {
        double localHour = ((gmt + (long) (timeZone * HOUR)) % (24 * HOUR)) / (double) HOUR;
        long day = gmt / (24 * HOUR);
        double season = climate.optDouble("seasonal", 8) * Math.cos(2 * Math.PI * (day % 365 - 196) / 365.25) * Math.signum(climate.getDouble("latitude"));
        double temperature = climate.getDouble("temperature") + season + climate.getDouble("range") / 2 * Math.sin(2 * Math.PI * (localHour - 9) / 24) + (day % 5 - 2) * 0.8;
        temperature = Math.round(temperature * 10) / 10.0;
        JSONArray cloudList = climate.getJSONArray("clouds");
        String clouds = cloudList.getString((int) ((gmt / (6 * HOUR)) % cloudList.length()));
        JSONObject sky = new JSONObject().put("clouds", clouds);
        if ("overcast".equals(clouds)) {
            String mode = temperature < 0 || "snow".equals(climate.optString("precipitation")) && temperature < 3 ? "snow" : "rain";
            sky.put("precipitation", new JSONObject().put("mode", mode).put("intensity", "light").put("probability", 0.7));
            sky.put("description", "snow".equals(mode) ? "Light snow" : "Light rain");
        } else {
            sky.put("description", clouds.equals("clear") ? "Clear" : "Cloudy");
        }
        JSONObject wind = new JSONObject().put("speed", 2 + (day + (long) localHour) % 5).put("gusts", 6).put("direction", (day * 40) % 360);
        return new JSONObject().put("temperature", temperature).put("pressure", 1013 + (day % 7 - 3) * 2)
                .put("humidity", "overcast".equals(clouds) ? 90 : 65).put("visibility", "overcast".equals(clouds) ? 6000 : 10000)
                .put("wind", wind).put("sky", sky);
    }

    private static float parseTimeZone(String text) {
        boolean negative = text.startsWith("-");
        String[] parts = text.replace("-", "").split(":");
        float hours = Integer.parseInt(parts[0]) + Integer.parseInt(parts[1]) / 60f;
        return negative ? -hours : hours;
    }
}
