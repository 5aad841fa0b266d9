// Stand-in for the app's bus server (used by the tests and the start command).
// It answers the client's query protocol on 127.0.0.1, computing every answer from
// the data file /tianjin_bus.json (stubs/data) and the query.
package busserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes and buses are built once by the constructor and never change afterwards, so every bus
 * stays where the data file puts it and repeated queries give the same answers; only the starts
 * counter changes while serving.
 */
public final class BusServer {
    private static final String COMMON = "/apps/common.action";
    private static final String PICTURE = "/apps/picture/";   // + <bus index>.png
    private static final String DOWNLOAD = "/apps/download/"; // + bus-<version_name>.apk
    private static final String JSON = "application/json;charset=UTF-8";

    /** A station: name and WGS84 point. */
    private record Stop(String name, double lon, double lat) {}

    /** A line in one direction: its stations in order and the distance (m) along the line to each. */
    private record Route(JSONObject line, String dir, List<Stop> stops, double[] along) {
        /** station_no: road_no + "_" + direction + "_" + index, e.g. "8_1_0". */
        String stationNo(int i) {
            return line.optString("road_no") + "_" + dir + "_" + i;
        }
    }

    /** A station of a route, found from its station_no. */
    private record At(Route route, int index) {}

    /** A bus that has passed stops[after] and covered `progress` of the way to the next station. */
    private record Bus(JSONObject raw, int index, Route route, int after, double progress) {
        int next() {
            return Math.min(after + 1, route.stops().size() - 1);
        }

        double along() {
            return route.along()[after] + progress * (route.along()[next()] - route.along()[after]);
        }

        /** The station lies after the bus's position. */
        boolean comingTo(int i) {
            return i > after && i < route.stops().size();
        }

        int distanceTo(int i) {
            return (int) Math.round(route.along()[i] - along());
        }

        double[] point() {
            Stop a = route.stops().get(after), b = route.stops().get(next());
            return new double[] {a.lon() + progress * (b.lon() - a.lon()), a.lat() + progress * (b.lat() - a.lat())};
        }
    }

    private final HttpServer server;
    private final JSONObject data;
    private final List<Route> routes = new ArrayList<>();
    private final List<Bus> buses = new ArrayList<>();
    private final AtomicInteger starts = new AtomicInteger();

    private BusServer(int port) throws IOException {
        try (InputStream in = BusServer.class.getResourceAsStream("/tianjin_bus.json")) {
            if (in == null) throw new IOException("tianjin_bus.json not on the class path");
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONArray lines = data.getJSONArray("lines");
            for (int l = 0; l < lines.length(); l++) {
                JSONObject line = lines.getJSONObject(l);
                JSONArray st = line.getJSONArray("stations");
                List<Stop> stops = new ArrayList<>();
                for (int i = 0; i < st.length(); i++) {
                    JSONArray s = st.getJSONArray(i);
                    stops.add(new Stop(s.getString(0), s.getDouble(1), s.getDouble(2)));
                }
                // Each data line gives two routes: direction 1 keeps file order and direction 2 is
                // reversed, so in direction 2 the index inside a station_no counts from the other
                // end of the line.
                routes.add(route(line, "1", stops));
                routes.add(route(line, "2", reversed(stops)));
            }
            JSONArray bs = data.getJSONArray("buses");
            for (int b = 0; b < bs.length(); b++) {
                JSONObject bus = bs.getJSONObject(b);
                Route r = route(bus.getString("road_no"), bus.getString("diver_direction"));
                if (r == null) throw new IOException("bus on unknown line: " + bus);
                buses.add(new Bus(bus, b, r, bus.getInt("after"), bus.getDouble("progress")));
            }
        } catch (JSONException e) {
            throw new IOException("bad tianjin_bus.json", e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port). */
    public static BusServer start(int port) throws IOException {
        BusServer s = new BusServer(port);
        s.server.start();
        return s;
    }

    public String url() {
        return base() + COMMON;
    }

    /** How many saveAppTotalAndroid calls arrived. */
    public int starts() {
        return starts.get();
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals(COMMON)) {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                JSONArray result = answer(q.getOrDefault("method", ""), q);
                String body = new JSONObject().put("result", result == null ? new JSONArray() : result).toString();
                // An unknown method yields null, which is sent as status 400 with an empty result
                // array; a known method with no match still gives 200 and an empty array.
                send(ex, result == null ? 400 : 200, JSON, body.getBytes(StandardCharsets.UTF_8), true);
            } else if (picture(path) != null) {
                send(ex, 200, "image/png", png(picture(path)), false);
            } else if (path.equals(DOWNLOAD + apkName())) {
                send(ex, 200, "application/vnd.android.package-archive", apk(), false);
            } else {
                send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8), false);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8), false);
        } finally {
            ex.close();
        }
    }

    /** JSON answers are gzipped when the request accepts gzip; binaries are sent plain. */
    private static void send(HttpExchange ex, int status, String type, byte[] body, boolean mayZip) throws IOException {
        String accept = String.join(",", ex.getRequestHeaders().getOrDefault("Accept-Encoding", List.of()));
        if (mayZip && accept.toLowerCase().contains("gzip")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream z = new GZIPOutputStream(out)) {
                z.write(body);
            }
            body = out.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    /** Decodes the raw query; absent, empty and literal "null" values are left out. */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (!v.isEmpty() && !v.equals("null")) q.put(k, v);
        }
        return q;
    }

    // ---- methods ----

    /** The result array of a method, or null for an unknown method. */
    private JSONArray answer(String method, Map<String, String> q) throws JSONException {
        String line = q.get("line"), lineNo = q.get("lineNo"), stationNo = q.get("stationNo");
        String name = q.get("stationName"), busNo = q.get("busNo");
        // The direction is 1 when dirverDirection is missing, empty or the literal null.
        String dir = q.getOrDefault("dirverDirection", "1");
        JSONArray out = new JSONArray();
        switch (method) {
            case "linePrompt":
            case "searchLine":
                for (Route r : routes)
                    if (line != null && r.line().optString("road_name").contains(line)
                            && (method.equals("searchLine") || r.dir().equals("1")))
                        out.put(lineJson(r));
                return out;
            case "searchStationsByLine": {
                Route r = route(lineNo, dir);
                for (int i = 0; r != null && i < r.stops().size(); i++) {
                    JSONArray info = new JSONArray();
                    for (Bus b : buses)
                        if (b.route() == r && b.after() + 1 == i) {
                            double[] p = b.point();
                            info.put(new JSONObject().put("distance", b.distanceTo(i))
                                    .put("people_number", b.raw().optInt("people_number"))
                                    .put("vehicle_no", b.raw().getString("vehicle_no"))
                                    .put("longitude", round6(p[0])).put("dimensions", round6(p[1])));
                        }
                    out.put(stationJson(r, i).put("businfo", info));
                }
                return out;
            }
            case "stationPrompt": {
                Set<String> seen = new LinkedHashSet<>();
                eachStation(s -> name != null && s.name().contains(name), (r, i) -> {
                    if (seen.add(r.stops().get(i).name())) out.put(stationJson(r, i));
                });
                return out;
            }
            case "searchStationInfoByName":
                eachStation(s -> s.name().equals(name), (r, i) -> out.put(stationJson(r, i)));
                return out;
            case "searchLinesByStationName":
                for (Route r : routes)
                    if (indexOf(r, name) >= 0) out.put(lineJson(r));
                return out;
            case "searchLinesByStation": {
                At at = at(stationNo);
                String stop = at == null ? null : at.route().stops().get(at.index()).name();
                for (Route r : routes) {
                    int i = indexOf(r, stop);
                    Bus b = i < 0 ? null : nearest(r, i);
                    if (b == null) continue;
                    out.put(lineJson(r).put("vehicle_no", b.raw().getString("vehicle_no"))
                            .put("distance", b.distanceTo(i)).put("people_number", b.raw().optInt("people_number")));
                }
                return out;
            }
            case "stationToRemind": {
                At at = at(stationNo);
                if (at == null) return out;
                if (busNo != null) {
                    Bus b = bus(busNo);
                    if (b != null && b.route() == at.route() && b.comingTo(at.index()))
                        out.put(new JSONObject().put("stationNum", at.index() - b.after()));
                } else if (lineNo != null) {
                    Bus b = nearest(at.route(), at.index());
                    if (b != null) out.put(new JSONObject().put("distance", b.distanceTo(at.index())));
                }
                return out;
            }
            case "realTimePicture": {
                Bus b = bus(busNo);
                if (b != null) out.put(new JSONObject().put("picture", base() + PICTURE + b.index() + ".png"));
                return out;
            }
            case "getAppVersion": {
                JSONObject v = data.getJSONObject("version");
                out.put(new JSONObject().put("version_code", v.getInt("version_code"))
                        .put("version_name", v.getString("version_name"))
                        .put("app_url", base() + DOWNLOAD + apkName()));
                return out;
            }
            case "getAppNews": {
                JSONArray news = data.getJSONArray("news");
                for (int n = 0; n < news.length(); n++) {
                    JSONObject item = news.getJSONObject(n);
                    out.put(new JSONObject().put("news_id", item.get("id")).put("news_title", item.getString("title"))
                            .put("news_content", item.getString("content")).put("news_time", item.getLong("time")));
                }
                return out;
            }
            case "getBusRouteInfo": {
                Route r = route(lineNo, dir);
                List<double[]> points = new ArrayList<>();
                for (int i = 0; r != null && i < r.stops().size(); i++) {
                    Stop s = r.stops().get(i);
                    if (i > 0) {  // midpoint of the segment from the previous station
                        Stop p = r.stops().get(i - 1);
                        points.add(new double[] {(p.lon() + s.lon()) / 2, (p.lat() + s.lat()) / 2});
                    }
                    points.add(new double[] {s.lon(), s.lat()});
                }
                // When the route is unknown, points stays empty, so this loop never reads r.
                for (int k = 0; k < points.size(); k++)
                    out.put(new JSONObject().put("road_no", r.line().getString("road_no")).put("diver_direction", dir)
                            .put("longitude", round6(points.get(k)[0])).put("dimensions", round6(points.get(k)[1]))
                            .put("order_no", k + 1));
                return out;
            }
            case "saveAppTotalAndroid":
                starts.incrementAndGet();
                return out;
            default:
                return null;
        }
    }

    // ---- data helpers ----

    private interface StationAction {
        void accept(Route r, int i) throws JSONException;
    }

    private void eachStation(Predicate<Stop> test, StationAction action) throws JSONException {
        for (Route r : routes)
            for (int i = 0; i < r.stops().size(); i++)
                if (test.test(r.stops().get(i))) action.accept(r, i);
    }

    private static Route route(JSONObject line, String dir, List<Stop> stops) {
        double[] along = new double[stops.size()];
        for (int i = 1; i < stops.size(); i++)
            along[i] = along[i - 1] + haversine(stops.get(i - 1), stops.get(i));
        return new Route(line, dir, stops, along);
    }

    private static List<Stop> reversed(List<Stop> stops) {
        List<Stop> r = new ArrayList<>(stops);
        Collections.reverse(r);
        return r;
    }

    private Route route(String roadNo, String dir) {
        for (Route r : routes)
            if (r.line().optString("road_no").equals(roadNo) && r.dir().equals(dir)) return r;
        return null;
    }

    /** The station a station_no names ("<road_no>_<direction>_<index>"), or null. */
    private At at(String stationNo) {
        if (stationNo == null) return null;
        // Splits from the right, so a road_no that contains underscores still parses: "8_1_0"
        // gives road 8, direction 1, index 0.
        int b = stationNo.lastIndexOf('_'), a = stationNo.lastIndexOf('_', b - 1);
        if (a < 0) return null;
        Route r = route(stationNo.substring(0, a), stationNo.substring(a + 1, b));
        try {
            int i = Integer.parseInt(stationNo.substring(b + 1));
            return r != null && i >= 0 && i < r.stops().size() ? new At(r, i) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int indexOf(Route r, String name) {
        for (int i = 0; i < r.stops().size(); i++)
            if (r.stops().get(i).name().equals(name)) return i;
        return -1;
    }

    private Bus bus(String vehicleNo) {
        for (Bus b : buses)
            if (b.raw().optString("vehicle_no").equals(vehicleNo)) return b;
        return null;
    }

    /** The bus of route r nearest (along the line) to its station i among those still coming to it. */
    private Bus nearest(Route r, int i) {
        Bus best = null;
        for (Bus b : buses)
            if (b.route() == r && b.comingTo(i) && (best == null || b.distanceTo(i) < best.distanceTo(i))) best = b;
        return best;
    }

    private static JSONObject lineJson(Route r) throws JSONException {
        JSONObject l = r.line();
        return new JSONObject().put("road_no", l.getString("road_no")).put("road_name", l.getString("road_name"))
                .put("station_start_name", r.stops().get(0).name())
                .put("station_end_name", r.stops().get(r.stops().size() - 1).name())
                .put("road_time", l.optString("road_time")).put("ticket_price", l.optString("ticket_price"))
                .put("company_name", l.optString("company_name")).put("diver_direction", r.dir());
    }

    private static JSONObject stationJson(Route r, int i) throws JSONException {
        Stop s = r.stops().get(i);
        return new JSONObject().put("station_no", r.stationNo(i)).put("station_name", s.name())
                .put("station_longitude", s.lon()).put("station_dimensions", s.lat()).put("diver_direction", r.dir());
    }

    /** Great-circle distance in metres. */
    private static double haversine(Stop a, Stop b) {
        double dLat = Math.toRadians(b.lat() - a.lat()), dLon = Math.toRadians(b.lon() - a.lon());
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.lat())) * Math.cos(Math.toRadians(b.lat())) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static double round6(double x) {
        return Math.round(x * 1e6) / 1e6;
    }

    // ---- served files ----

    /** The bus a picture path names ("/apps/picture/<index>.png"), or null. */
    private Bus picture(String path) {
        if (!path.startsWith(PICTURE)) return null;
        String n = path.substring(PICTURE.length());
        // At most six digits, so parseInt cannot overflow; an index past the bus list gives null
        // and so a 404.
        if (!n.matches("\\d{1,6}\\.png")) return null;
        int i = Integer.parseInt(n.substring(0, n.length() - 4));
        return i < buses.size() ? buses.get(i) : null;
    }

    /** A small solid-colour PNG, its colour taken from the vehicle no. */
    private static byte[] png(Bus b) throws IOException {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        // The low 24 bits of the vehicle_no hash are the RGB value, so each vehicle always gets
        // the same colour.
        int rgb = b.raw().optString("vehicle_no").hashCode() & 0xFFFFFF;
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++)
                img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private String apkName() {
        return "bus-" + data.optJSONObject("version").optString("version_name") + ".apk";
    }

    /** Stand-in download: a small zip (an APK is a zip) holding one text entry. */
    private byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("stand-in.txt"));
            zip.write(("stand-in download " + apkName()).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
