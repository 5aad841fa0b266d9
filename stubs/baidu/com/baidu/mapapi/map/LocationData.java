// Stand-in for the map SDK's LocationData: the user's position as MyLocationOverlay shows it.
package com.baidu.mapapi.map;

public class LocationData {

    public double latitude;
    public double longitude;
    public float accuracy;
    public float direction;
}
