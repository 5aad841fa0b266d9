/*
 * Holds one bus line, filled either from a JSON object or from seven stored strings, and lets
 * callers flip its direction code and swap its end stations in place. The JSON path sets each of
 * the eleven scalar fields whose key is present. The string constructor sets only seven, leaving
 * company, distance, people count and vehicle number at their defaults. The station list is
 * created empty on first request and is filled only by callers through the returned list.
 */
package com.valretia.bus.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Line implements Serializable {
    
    private static final long serialVersionUID = 1L;
    private String no;
    private String name;
    private String startStation;
    private String endStation;
    private String time;
    private String direction;
    private String ticket;
    private String company;
    private int distance;
    private int num;
    private String vehicleNo;
    
    /**
     * Created lazily by getStationInfo; the getter returns this same list object, so additions by
     * callers are kept here.
     */
    private ArrayList<Station> stationInfo;

    /**
     * Any JSONException stops the remaining reads, so only keys read before the failing one are
     * set; the error is printed rather than thrown.
     */
    public Line(JSONObject o){
        try {
            if (o.has("road_no")) {
                this.no = o.getString("road_no");
            }
            if (o.has("road_name")) {
                this.name = o.getString("road_name");
            }
            if (o.has("station_start_name")) {
                this.startStation = o.getString("station_start_name");
            }
            if (o.has("station_end_name")) {
                this.endStation = o.getString("station_end_name");
            }
            if (o.has("road_time")) {
                this.time = o.getString("road_time");
            }
            if (o.has("company_name")) {
                this.company = o.getString("company_name");
            }
            if (o.has("ticket_price")) {
                this.ticket = o.getString("ticket_price");
            }
            if (o.has("distance")) {
                this.distance = o.getInt("distance");
            }
            if (o.has("diver_direction")) {
                this.direction = o.getString("diver_direction");
            }
            if (o.has("people_number")) {
                this.num = o.getInt("people_number");
            }
            if (o.has("vehicle_no")) {
                this.vehicleNo = o.getString("vehicle_no");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Argument order is no, name, start, end, time, ticket, direction; MyLineUtil.getLines passes
     * cursor columns in exactly this order.
     */
    public Line(String no, String name, String startStation, String endStation
            , String time, String ticket, String direction) {
        this.no = no;
        this.name = name;
        this.startStation = startStation;
        this.endStation = endStation;
        this.time = time;
        this.ticket = ticket;
        this.direction = direction;
    }

    public String getNo() {
        return no;
    }

    public String getName() {
        return name;
    }

    public String getStartStation() {
        return startStation;
    }

    public String getEndStation() {
        return endStation;
    }

    public String getTime() {
        return time;
    }
    
    public String getCompany() {
        return company;
    }

    public String getTicket() {
        return ticket;
    }
    
    public int getDistance() {
        return distance;
    }

    public ArrayList<Station> getStationInfo() {
        if (stationInfo == null) {
            stationInfo = new ArrayList<Station>();
        }
        return stationInfo;
    }

    @Override
    public String toString() {
        // String conversion yields the line name, or null when no name was set.
        return name;
    }
    
    public String getDirection() {
        return direction;
    }

    public int getNum() {
        return num;
    }

    public String getVehicleNo() {
        return vehicleNo;
    }

    /**
     * Treats "1" as one direction and everything else as the other: "1" becomes "2", while "2",
     * null or "3" all become "1".
     */
    public void switchDirection() {
        if ("1".equals(direction)) {
            direction = "2";
        } else {
            direction = "1";
        }
    }

    /**
     * Swaps only the two station names; direction is untouched, so flipping both also needs
     * switchDirection.
     */
    public void switchStartEnd() {
        String tmp = startStation;
        startStation = endStation;
        endStation = tmp;
    }

}
