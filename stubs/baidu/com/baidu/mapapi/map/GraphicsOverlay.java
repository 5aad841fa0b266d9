// Stand-in for the map SDK's GraphicsOverlay: keeps the graphic it is given; draws nothing.
package com.baidu.mapapi.map;

public class GraphicsOverlay extends Overlay {

    private final MapView mapView;
    private Graphic graphic;

    public GraphicsOverlay(MapView mapView) {
        this.mapView = mapView;
    }

    public void setData(Graphic graphic) {
        this.graphic = graphic;
    }
}
