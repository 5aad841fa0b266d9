// Stand-in for the map SDK's MKDrivingRouteResult: an empty result type that only MKSearchListener names.
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {
}
