// Stand-in for the map SDK's MKRoute: one walk of a transit plan (index -1 before the first line).
package com.baidu.mapapi.search;

public class MKRoute {

    private final int index;
    private final int distance;
    private final String tip;

    MKRoute(int index, int distance, String tip) {
        this.index = index;
        this.distance = distance;
        this.tip = tip;
    }

    public int getDistance() {
        return distance;
    }

    public String getTip() {
        return tip;
    }

    public int getIndex() {
        return index;
    }
}
