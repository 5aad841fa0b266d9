// Stand-in for the map SDK's TransitOverlay: keeps the transit plan it is given; draws nothing.
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKTransitRoutePlan;

public class TransitOverlay extends Overlay {

    private final Activity activity;
    private final MapView mapView;
    private MKTransitRoutePlan plan;

    public TransitOverlay(Activity activity, MapView mapView) {
        this.activity = activity;
        this.mapView = mapView;
    }

    /**
     * Only stored here; the SDK draws the plan's route.
     */
    public void setData(MKTransitRoutePlan plan) {
        this.plan = plan;
    }
}
