/*
 * Checks whether the GPS provider is enabled, and opens the system location settings screen so the
 * user can turn it on.
 */
package com.valretia.bus.utils;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

public class LocationUtil {
	 /**
     * 检查GPS是否打开
     * @param context
     * @return GPS打开时返回true
     */
    public static final boolean isOpen(final Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // 通过GPS卫星定位，定位级别可以精确到街（通过24颗卫星定位，在室外和空旷的地方定位准确、速度快）
        boolean gps = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Only the GPS provider is checked, so network location alone still gives false.
        return gps;
    }
	/**
	 * 打开系统定位设置页面
	 * @param context
	 */
	public static final void openGPS(Context context) {
		Intent gpsIntent = new Intent();
		gpsIntent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		context.startActivity(gpsIntent);
	}
}
