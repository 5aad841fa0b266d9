// Stand-in for the map SDK's MKSearch: place and direct-bus searches over the class-path file /tianjin_bus.json.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MKSearch {

    private static final int NO_PLAN = 4;
    private static final int NO_POI = 100;
    private static final int POI_TYPE = 0;
    private static final double MAX_WALK = 2000;       // metres; a longer walk makes no plan
    private static final double WALK_SPEED = 1.2;      // m/s
    private static final double BUS_SPEED = 20 / 3.6;  // m/s
    private static final int STOP_SECONDS = 30;        // added per stop ridden

    private static List<BusLine> lines;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MKSearchListener listener;
    private int policy = 3;

    public void init(BMapManager manager, MKSearchListener listener) {
        this.listener = listener;
    }

    public void setTransitPolicy(int policy) {
        this.policy = policy;
    }

    /**
     * The city is ignored and every plan rides a single line from /tianjin_bus.json with no
     * transfer, while the SDK searches its online data for the named city and can return plans
     * with transfers.
     */
    public void transitSearch(String city, MKPlanNode start, MKPlanNode end) {
        MKTransitRouteResult result = start == null || end == null || start.pt == null || end.pt == null
                ? null : transit(policy, start.pt, end.pt);
        // The plans are computed on the calling thread before this call returns, and only the
        // callback is posted to the main thread; the SDK searches over the network in the
        // background.
        handler.post(() -> {
            if (listener != null) {
                listener.onGetTransitRouteResult(result, result == null ? NO_PLAN : 0);
            }
        });
    }

    /**
     * Only bus station names from the data file are matched, whatever the city, while the SDK
     * searches all kinds of places in the named city.
     */
    public void poiSearchInCity(String city, String key) {
        MKPoiResult result = poi(key);
        handler.post(() -> {
            if (listener != null) {
                listener.onGetPoiResult(result, POI_TYPE, result == null ? NO_POI : 0);
            }
        });
    }

    public void destory() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    // One place per distinct station name containing the key; its address lists the lines stopping there.
    static MKPoiResult poi(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        Map<String, GeoPoint> points = new LinkedHashMap<>();
        Map<String, Set<String>> lineNames = new LinkedHashMap<>();
        for (BusLine line : lines()) {
            for (int i = 0; i < line.stops.length; i++) {
                String name = line.stops[i];
                if (name.contains(key)) {
                    points.putIfAbsent(name, line.points[i]);
                    lineNames.computeIfAbsent(name, n -> new LinkedHashSet<>()).add(line.name);
                }
            }
        }
        if (points.isEmpty()) {
            return null;
        }
        ArrayList<MKPoiInfo> pois = new ArrayList<>();
        for (String name : points.keySet()) {
            pois.add(new MKPoiInfo(name, String.join(",", lineNames.get(name)), points.get(name)));
        }
        return new MKPoiResult(pois);
    }

    // Direct-line plans between two BD-09 points, ordered by the policy; null when there are none.
    static MKTransitRouteResult transit(int policy, GeoPoint start, GeoPoint end) {
        List<MKTransitRoutePlan> plans = new ArrayList<>();
        for (BusLine line : lines()) {
            addPlan(plans, line, start, end);
            addPlan(plans, line.reversed(), start, end);
        }
        if (plans.isEmpty()) {
            return null;
        }
        plans.sort(order(policy));
        return new MKTransitRouteResult(plans);
    }

    // Board at the stop nearest the start, leave at the later stop nearest the end.
    private static void addPlan(List<MKTransitRoutePlan> plans, BusLine line, GeoPoint start, GeoPoint end) {
        int on = nearest(line.points, start, 0);
        int off = nearest(line.points, end, on + 1);
        if (off < 0) {
            return;
        }
        double walkIn = DistanceUtil.getDistance(start, line.points[on]);
        double walkOut = DistanceUtil.getDistance(line.points[off], end);
        if (walkIn > MAX_WALK || walkOut > MAX_WALK) {
            return;
        }
        double ride = 0;
        for (int i = on; i < off; i++) {
            ride += DistanceUtil.getDistance(line.points[i], line.points[i + 1]);
        }
        int stops = off - on;
        int in = (int) Math.round(walkIn);
        int out = (int) Math.round(walkOut);
        int time = (int) Math.round((walkIn + walkOut) / WALK_SPEED + ride / BUS_SPEED) + stops * STOP_SECONDS;
        MKRoute[] routes = {
                new MKRoute(-1, in, "步行" + in + "米，到" + line.stops[on]),
                new MKRoute(0, out, "从" + line.stops[off] + "步行" + out + "米，到达终点")
        };
        MKLine[] rides = {
                new MKLine(line.name, 0, "乘坐" + line.name + "，在" + line.stops[on] + "上车，经过"
                        + stops + "站，到" + line.stops[off] + "下车")
        };
        plans.add(new MKTransitRoutePlan(line.name, time, in + (int) Math.round(ride) + out, start, routes, rides));
    }

    // Index of the point nearest p among points[from..], or -1 when there is none.
    private static int nearest(GeoPoint[] points, GeoPoint p, int from) {
        int best = -1;
        double bestDistance = Double.MAX_VALUE;
        for (int i = from; i < points.length; i++) {
            double d = DistanceUtil.getDistance(points[i], p);
            if (d < bestDistance) {
                best = i;
                bestDistance = d;
            }
        }
        return best;
    }

    // 3: time first; 4: fewest transfers, then time; 5: least walking, then time.
    private static Comparator<MKTransitRoutePlan> order(int policy) {
        Comparator<MKTransitRoutePlan> byTime = Comparator.comparingInt(MKTransitRoutePlan::getTime);
        return switch (policy) {
            // Every plan made here has exactly one line, so this order ends up by time alone,
            // where the SDK would favour plans with fewer transfers.
            case 4 -> Comparator.comparingInt(MKTransitRoutePlan::getNumLines).thenComparing(byTime);
            case 5 -> Comparator.comparingInt(MKSearch::walk).thenComparing(byTime);
            default -> byTime;
        };
    }

    private static int walk(MKTransitRoutePlan plan) {
        int metres = 0;
        for (int i = 0; i < plan.getNumRoute(); i++) {
            metres += plan.getRoute(i).getDistance();
        }
        return metres;
    }

    private static synchronized List<BusLine> lines() {
        if (lines == null) {
            lines = load();
        }
        return lines;
    }

    // Reads every line in direction "1" order, its stations converted from WGS84 to BD-09.
    private static List<BusLine> load() {
        try (InputStream in = MKSearch.class.getResourceAsStream("/tianjin_bus.json")) {
            if (in == null) {
                throw new IllegalStateException("/tianjin_bus.json is not on the class path");
            }
            JSONObject root = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONArray array = root.getJSONArray("lines");
            List<BusLine> result = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject line = array.getJSONObject(i);
                JSONArray stations = line.getJSONArray("stations");
                String[] stops = new String[stations.length()];
                GeoPoint[] points = new GeoPoint[stations.length()];
                for (int j = 0; j < stops.length; j++) {
                    JSONArray station = stations.getJSONArray(j);
                    stops[j] = station.getString(0);
                    points[j] = CoordinateConvert.fromWgs84ToBaidu(new GeoPoint(
                            (int) Math.round(station.getDouble(2) * 1e6),
                            (int) Math.round(station.getDouble(1) * 1e6)));
                }
                result.add(new BusLine(line.getString("road_name"), stops, points));
            }
            return result;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read /tianjin_bus.json", e);
        }
    }

    private static final class BusLine {
        final String name;
        final String[] stops;
        final GeoPoint[] points;

        BusLine(String name, String[] stops, GeoPoint[] points) {
            this.name = name;
            this.stops = stops;
            this.points = points;
        }

        // Direction "2": the same stops in reverse order.
        BusLine reversed() {
            int n = stops.length;
            String[] s = new String[n];
            GeoPoint[] p = new GeoPoint[n];
            for (int i = 0; i < n; i++) {
                s[i] = stops[n - 1 - i];
                p[i] = points[n - 1 - i];
            }
            return new BusLine(name, s, p);
        }
    }
}
