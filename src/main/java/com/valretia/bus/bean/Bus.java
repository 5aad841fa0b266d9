/*
 * Builds a serializable bus snapshot from one JSON object and exposes its values through read-only
 * getters. Each of the five fields is copied only when its key is present, so a missing key leaves
 * 0, 0.0 or null.
 */
package com.valretia.bus.bean;

import com.valretia.bus.utils.LogUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Bus implements Serializable {

    private static final long serialVersionUID = 1L;

    private int distance;
    private int peopleNum;
    private String vehicleNo;
    
    private double lng;
    private double lat;

    /**
     * Reads the keys in sequence. If a value has the wrong type, getInt or getDouble throws, the
     * error is logged, and every field after it keeps its default. Latitude comes from the
     * "dimensions" key.
     */
    public Bus(JSONObject o){
        try {
            if (o.has("distance")) {
                this.distance = o.getInt("distance");
            }
            if (o.has("people_number")) {
                this.peopleNum = o.getInt("people_number");
            }
            if (o.has("vehicle_no")) {
                this.vehicleNo = o.getString("vehicle_no");
            }
            if (o.has("longitude")) {
                this.lng = o.getDouble("longitude");
            }
            if (o.has("dimensions")) {
                this.lat = o.getDouble("dimensions");
            }
        } catch (JSONException e) {
            LogUtil.logException(e);
        }
    }

    public int getDistance() {
        return distance;
    }

    public int getPeopleNum() {
        return peopleNum;
    }

    public String getVehicleNo() {
        return vehicleNo;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

}
