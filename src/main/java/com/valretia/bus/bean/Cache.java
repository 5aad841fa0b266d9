/*
 * Value holder for one cached request, built once through the constructor and read only through
 * getters. The key is a request URL and the value is its response text.
 */
package com.valretia.bus.bean;

/**
 * One row of the cache table: a request URL, its response and when it was stored.
 */
public class Cache {

    private String key;
    private String value;
    private long timestamp;

    public Cache(String key, String value, long timestamp) {
        this.key = key;
        this.value = value;
        this.timestamp = timestamp;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public long getTimestamp() {
        return timestamp;
    }

}
