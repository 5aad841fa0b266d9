// Stand-in for the map SDK's MKPoiInfo: one place found by a place search.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPoiInfo {

    public String name;
    public String address;
    public GeoPoint pt;

    MKPoiInfo(String name, String address, GeoPoint pt) {
        this.name = name;
        this.address = address;
        this.pt = pt;
    }
}
