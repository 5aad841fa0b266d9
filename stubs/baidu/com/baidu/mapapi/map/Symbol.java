// Stand-in for the map SDK's Symbol: the colour and width a graphic would be drawn with.
package com.baidu.mapapi.map;

public class Symbol {

    private Color lineColor;
    private int lineWidth;

    public class Color {
        public int red;
        public int green;
        public int blue;
        public int alpha;
    }

    public void setLineSymbol(Color color, int width) {
        this.lineColor = color;
        this.lineWidth = width;
    }
}
