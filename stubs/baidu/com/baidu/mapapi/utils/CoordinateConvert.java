// Stand-in for the map SDK's CoordinateConvert: WGS84 to BD-09 through GCJ-02 (the public formulas).
package com.baidu.mapapi.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class CoordinateConvert {

    private static final double A = 6378245.0;               // Krasovsky semi-major axis
    private static final double EE = 0.00669342162296594323; // its eccentricity squared
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    public static GeoPoint fromWgs84ToBaidu(GeoPoint p) {
        double lat = p.getLatitudeE6() / 1e6;
        double lng = p.getLongitudeE6() / 1e6;

        // WGS84 -> GCJ-02 (only shifted inside China)
        if (lng > 72.004 && lng < 137.8347 && lat > 0.8293 && lat < 55.8271) {
            double rad = Math.toRadians(lat);
            double magic = 1 - EE * Math.sin(rad) * Math.sin(rad);
            double sqrtMagic = Math.sqrt(magic);
            double dLat = shiftLat(lng - 105, lat - 35) * 180 / (A * (1 - EE) / (magic * sqrtMagic) * Math.PI);
            double dLng = shiftLng(lng - 105, lat - 35) * 180 / (A / sqrtMagic * Math.cos(rad) * Math.PI);
            lat += dLat;
            lng += dLng;
        }

        // GCJ-02 -> BD-09
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        return new GeoPoint((int) Math.round((z * Math.sin(theta) + 0.006) * 1e6),
                (int) Math.round((z * Math.cos(theta) + 0.0065) * 1e6));
    }

    private static double shiftLat(double x, double y) {
        double r = -100 + 2 * x + 3 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        r += (20 * Math.sin(6 * x * Math.PI) + 20 * Math.sin(2 * x * Math.PI)) * 2 / 3;
        r += (20 * Math.sin(y * Math.PI) + 40 * Math.sin(y / 3 * Math.PI)) * 2 / 3;
        r += (160 * Math.sin(y / 12 * Math.PI) + 320 * Math.sin(y / 30 * Math.PI)) * 2 / 3;
        return r;
    }

    private static double shiftLng(double x, double y) {
        double r = 300 + x + 2 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        r += (20 * Math.sin(6 * x * Math.PI) + 20 * Math.sin(2 * x * Math.PI)) * 2 / 3;
        r += (20 * Math.sin(x * Math.PI) + 40 * Math.sin(x / 3 * Math.PI)) * 2 / 3;
        r += (150 * Math.sin(x / 12 * Math.PI) + 300 * Math.sin(x / 30 * Math.PI)) * 2 / 3;
        return r;
    }
}
