// Stand-in for the location SDK's LocationClient: hands Android's last known GPS fix to listeners.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    // Delivers a fix, then again every scan span while started.
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            deliver();
            if (started && option.scanSpan > 0) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    private final Runnable once = this::deliver;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(tick);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(tick);
        handler.removeCallbacks(once);
    }

    public void requestLocation() {
        if (started) {
            handler.post(once);
        }
    }

    private void deliver() {
        if (!started) {
            return;
        }
        // Only Android's cached GPS fix is used and openGps and priority go unread, while the SDK
        // positions the device itself; with no cached fix or no permission, listeners get no
        // callback at all.
        Location fix = lastGpsFix();
        if (fix == null) {
            return;
        }
        double lat = fix.getLatitude();
        double lng = fix.getLongitude();
        // Any other coorType, gcj02 included, leaves WGS84 degrees here, while the SDK converts to
        // the type asked for.
        if ("bd09ll".equals(option.coorType)) {
            GeoPoint bd = CoordinateConvert.fromWgs84ToBaidu(
                    new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lng * 1e6)));
            lat = bd.getLatitudeE6() / 1e6;
            lng = bd.getLongitudeE6() / 1e6;
        }
        BDLocation location = new BDLocation(lat, lng, fix.getAccuracy(), fix.getBearing());
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    private Location lastGpsFix() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            return manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }
}
