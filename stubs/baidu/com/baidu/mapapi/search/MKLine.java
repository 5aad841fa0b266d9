// Stand-in for the map SDK's MKLine: one ride of a transit plan (type 0 is a bus).
package com.baidu.mapapi.search;

public class MKLine {

    private final String title;
    private final int type;
    private final String tip;

    MKLine(String title, int type, String tip) {
        this.title = title;
        this.type = type;
        this.tip = tip;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getTip() {
        return tip;
    }
}
