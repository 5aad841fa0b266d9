/*
 * Parses one ordered point of a line's route from JSON: road number, direction code, longitude,
 * latitude and a sequence number. Missing keys leave defaults, and a type error is logged and
 * stops further reads.
 */
package com.valretia.bus.bean;

import com.valretia.bus.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RoutePoint {

    private String roadNo;
    private String diverDirection;
    private double lng;
    private double lat;
    private int orderNo;

    /**
     * Latitude is read from the "dimensions" key, as in Bus; orderNo stays 0 when "order_no" is
     * missing.
     */
    public RoutePoint(JSONObject o) {
        try {
            if (o.has("road_no")) {
                this.roadNo = o.getString("road_no");
            }
            if (o.has("diver_direction")) {
                this.diverDirection = o.getString("diver_direction");
            }
            if (o.has("longitude")) {
                this.lng = o.getDouble("longitude");
            }
            if (o.has("dimensions")) {
                this.lat = o.getDouble("dimensions");
            }
            if (o.has("order_no")) {
                this.orderNo = o.getInt("order_no");
            }
        } catch (JSONException e) {
            LogUtil.logException(e);
        }
    }
    
    public String getRoadNo() {
        return roadNo;
    }

    public String getDiverDirection() {
        return diverDirection;
    }

    public double getLng() {
        return lng;
    }

    public double getLat() {
        return lat;
    }

    public int getOrderNo() {
        return orderNo;
    }

}
