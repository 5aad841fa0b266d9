// Stand-in for the map SDK's Overlay: the base class of everything a MapView can hold.
package com.baidu.mapapi.map;

public class Overlay {
}
