/*
 * Immutable record of a transfer: start and end names with integer coordinates and a type code,
 * set only through the constructors. Coordinates are kept as int with no conversion in this class.
 */
package com.valretia.bus.bean;

import java.io.Serializable;

public class Transfer implements Serializable {
    
    private static final long serialVersionUID = 1L;
    private String start;
    private String end;
    private int startLat;
    private int startLng;
    private int endLat;
    private int endLng;
    private int type;

    public Transfer(String start, String end, int startLat, int startLng
            , int endLat, int endLng, int type){
        this.start = start;
        this.end = end;
        this.startLat = startLat;
        this.startLng = startLng;
        this.endLat = endLat;
        this.endLng = endLng;
        this.type = type;
    }
    
    /**
     * Leaves type at its default 0, so getType cannot tell an object built here from one given an
     * explicit type 0.
     */
    public Transfer(String start, String end, int startLat, int startLng
            , int endLat, int endLng){
        this.start = start;
        this.end = end;
        this.startLat = startLat;
        this.startLng = startLng;
        this.endLat = endLat;
        this.endLng = endLng;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public int getStartLat() {
        return startLat;
    }

    public int getStartLng() {
        return startLng;
    }

    public int getEndLat() {
        return endLat;
    }

    public int getEndLng() {
        return endLng;
    }

    public int getType() {
        return type;
    }

}
