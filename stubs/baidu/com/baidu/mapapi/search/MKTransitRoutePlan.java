// Stand-in for the map SDK's MKTransitRoutePlan: one transit plan made of walks (routes) and rides (lines).
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKTransitRoutePlan {

    private final String content;
    private final int time;
    private final int distance;
    private final GeoPoint start;
    private final MKRoute[] routes;
    private final MKLine[] lines;

    MKTransitRoutePlan(String content, int time, int distance, GeoPoint start,
            MKRoute[] routes, MKLine[] lines) {
        this.content = content;
        this.time = time;
        this.distance = distance;
        this.start = start;
        this.routes = routes;
        this.lines = lines;
    }

    public String getContent() {
        return content;
    }

    public int getTime() {
        return time;
    }

    public int getDistance() {
        return distance;
    }

    public int getNumRoute() {
        return routes.length;
    }

    public MKRoute getRoute(int index) {
        return routes[index];
    }

    public int getNumLines() {
        return lines.length;
    }

    public MKLine getLine(int index) {
        return lines[index];
    }

    public GeoPoint getStart() {
        return start;
    }
}
