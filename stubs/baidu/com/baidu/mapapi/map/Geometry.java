// Stand-in for the map SDK's Geometry: the points of a polyline.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Geometry {

    private GeoPoint[] points;

    public void setPolyLine(GeoPoint[] points) {
        this.points = points;
    }
}
