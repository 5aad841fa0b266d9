// Stand-in for the map SDK's MapController: keeps the zoom level and centre it is given.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

    private boolean clickable;
    private int zoom;
    private GeoPoint center;

    MapController() {
    }

    public void enableClick(boolean clickable) {
        this.clickable = clickable;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    /**
     * Only stored here; the SDK pans the map to this point.
     */
    public void animateTo(GeoPoint center) {
        this.center = center;
    }
}
