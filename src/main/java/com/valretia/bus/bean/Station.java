/*
 * Describes a stop, either parsed from JSON together with the buses reported at it, or rebuilt
 * from five stored values by MyStationUtil. The JSON constructor also fills the bus list by
 * passing each element of "businfo" to Bus. The lines list is created lazily for callers to fill,
 * and the reach flag changes only through setReach.
 */
package com.valretia.bus.bean;

import com.valretia.bus.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Station implements Serializable {
    
    private static final long serialVersionUID = 1L;
    private String no;
    private String name;
    private double lng;
    private double lat;
    private int num;
    private String direction;
    private String busNo;
    private boolean isReach;
    /**
     * Public, and assigned within this class only by the JSON constructor. Objects built with the
     * five-argument constructor hold null here, which getBuses returns as is.
     */
    public  ArrayList<Bus> buses ;
    private ArrayList<Line> lines;

    /**
     * The list is created before parsing, so it is non-null even when the JSON has no "businfo" or
     * a read fails.
     */
    public Station(JSONObject o){
    	buses=new ArrayList<Bus>();
        try {
            if (o.has("station_no")) {
                this.no = o.getString("station_no");
            }
            if (o.has("station_name")) {
                this.name = o.getString("station_name");
            }
            if (o.has("station_longitude")) {
                this.lng = o.getDouble("station_longitude");
            }
            if (o.has("station_dimensions")) {
                this.lat = o.getDouble("station_dimensions");
            }
            if (o.has("people_number")) {
                this.num = o.getInt("people_number");
            }
            if (o.has("diver_direction")) {
                this.direction = o.getString("diver_direction");
            }
            if (o.has("vehicle_no")) {
                this.busNo = o.getString("vehicle_no");
            }
            if (o.has("businfo")) {
            	JSONArray ja =o.getJSONArray("businfo");
            	// A bad element aborts the loop through the catch, leaving the buses already
            	// parsed in the list.
            	for (int i = 0; i < ja.length(); i++) {
					buses.add(new Bus(ja.getJSONObject(i)));
				}
            }
        } catch (JSONException e) {
            LogUtil.logException(e);
        }
    }
    
    /**
     * Argument order matches the columns read in MyStationUtil.getStations; people count, bus
     * number and reach stay at their defaults.
     */
    public Station(String no, String name, double lng, double lat, String direction) {
        this.no = no;
        this.name = name;
        this.lng = lng;
        this.lat = lat;
        this.direction = direction;
    }

    public String getNo() {
        return no;
    }

    public String getName() {
        return name;
    }

    public double getLng() {
        return lng;
    }

    public double getLat() {
        return lat;
    }

    public int getNum() {
        return num;
    }

    public String getDirection() {
        return direction;
    }

    @Override
    public String toString() {
        return name;
    }

    public ArrayList<Line> getLines() {
        if (lines == null) {
            lines = new ArrayList<Line>();
        }
        return lines;
    }

    public String getBusNo() {
        return busNo;
    }

    public boolean isReach() {
        return isReach;
    }

    public void setReach(boolean isReach) {
        this.isReach = isReach;
    }

	public ArrayList<Bus> getBuses() {
		return buses;
	}
 
}
