// Stand-in for the map SDK's MKAddrInfo: an empty result type that only MKSearchListener names.
package com.baidu.mapapi.search;

public class MKAddrInfo {
}
