// Stand-in for the map SDK's MyLocationOverlay: keeps the user's location data; draws nothing.
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {

    private final MapView mapView;
    private LocationData data;
    private boolean compass;

    public MyLocationOverlay(MapView mapView) {
        this.mapView = mapView;
    }

    public void setData(LocationData data) {
        this.data = data;
    }

    /**
     * Only a flag here; the SDK shows a compass.
     */
    public void enableCompass() {
        compass = true;
    }
}
