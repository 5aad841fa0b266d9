// Stand-in for the map SDK's MKPlanNode: a named start or end point of a route search.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPlanNode {

    public String name;
    public GeoPoint pt;
}
