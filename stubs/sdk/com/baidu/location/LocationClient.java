// Stand-in for the Baidu location SDK (no registry serves it): locates with Android's LocationManager
// (satellite and network providers, as the option allows), converts WGS-84 to the option's coordinate
// type (GCJ-02 or BD-09 inside China), looks the address up with Android's Geocoder and hands each fix
// to the registered listeners on the main thread, every scan span while started.
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private static final double A = 6378245.0, EE = 0.00669342162296594323, X_PI = Math.PI * 3000.0 / 180.0;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) return;
        started = true;
        handler.post(locateTask);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(locateTask);
    }

    private final Runnable locateTask = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            BDLocation location = locate();
            for (BDAbstractLocationListener listener : listeners) listener.onReceiveLocation(location);
            if (option.getScanSpan() >= 1000) handler.postDelayed(this, option.getScanSpan());
            else started = false;
        }
    };

    private BDLocation locate() {
        String coorType = option.getCoorType();
        boolean fine = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!fine && !coarse) return new BDLocation(BDLocation.TypeServerError, 0, 0, coorType, null, 0);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        int type = BDLocation.TypeCriteriaException;
        boolean satellites = option.isOpenGnss() || option.getLocationMode() == LocationClientOption.LocationMode.Device_Sensors;
        if (manager != null && fine && satellites && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Only the last fix the platform already holds is read, so no new location is
            // requested, and a device with none cached gets no fix here; the Baidu SDK instead
            // runs an active location request.
            fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix != null) type = BDLocation.TypeGpsLocation;
        }
        if (fix == null && manager != null && option.getLocationMode() != LocationClientOption.LocationMode.Device_Sensors
                && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (fix != null) type = BDLocation.TypeNetWorkLocation;
        }
        if (fix == null) return new BDLocation(BDLocation.TypeCriteriaException, 0, 0, coorType, null, 0);
        double[] converted = convert(fix.getLatitude(), fix.getLongitude(), coorType);
        return new BDLocation(type, converted[0], converted[1], coorType,
                option.isNeedAddress() ? address(fix) : null, option.isNeedDeviceDirect() ? fix.getBearing() : 0);
    }

    private String address(Location fix) {
        try {
            if (!Geocoder.isPresent()) return null;
            List<Address> addresses = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) return null;
            Address address = addresses.get(0);
            return address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getLocality();
        } catch (Exception e) {
            return null;
        }
    }

    /** WGS-84 to GCJ-02 (and on to BD-09); points outside China keep WGS-84. */
    private static double[] convert(double lat, double lng, String coorType) {
        if ("wgs84".equalsIgnoreCase(coorType) || lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[]{lat, lng};
        }
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        double gLat = lat + (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        double gLng = lng + (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        if ("gcj02".equalsIgnoreCase(coorType)) return new double[]{gLat, gLng};
        double z = Math.sqrt(gLng * gLng + gLat * gLat) + 0.00002 * Math.sin(gLat * X_PI);
        double theta = Math.atan2(gLat, gLng) + 0.000003 * Math.cos(gLng * X_PI);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
