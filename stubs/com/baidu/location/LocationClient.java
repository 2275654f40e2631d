/*
 * Stand-in for Baidu location's com.baidu.location.LocationClient (a device service; not served by
 * any registry), over Android's LocationManager. start asks the GPS (when the option opens it) and
 * network providers for fixes, every scanSpan ms (under 1000: the first fix only); each fix reaches
 * the registered listeners on the main thread as a BDLocation whose type is TypeGpsLocation or
 * TypeNetWorkLocation. With no provider enabled or no location permission, the listeners get one
 * BDLocation of type TypeCriteriaException. stop ends the updates; requestLocation asks again.
 * In a test: ShadowLocationManager's simulateLocation(location) delivers a fix.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    /**
     * Fixes come from Android's LocationManager providers, not from Baidu's positioning service,
     * so no Baidu network or offline fix is ever produced.
     */
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<BDAbstractLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (option.scanSpan < 1000) {
                locationManager.removeUpdates(this);
            }
            deliver(fix(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        requestUpdates();
    }

    public void stop() {
        started = false;
        locationManager.removeUpdates(updates);
    }

    public void requestLocation() {
        if (started) {
            requestUpdates();
        }
    }

    private void requestUpdates() {
        long minTime = option.scanSpan >= 1000 ? option.scanSpan : 0;
        boolean asked = false;
        try {
            if (option.openGps && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, 0, updates, Looper.getMainLooper());
                asked = true;
            }
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, 0, updates, Looper.getMainLooper());
                asked = true;
            }
        } catch (SecurityException | IllegalArgumentException e) {
            asked = false;
        }
        if (!asked) {
            locationManager.removeUpdates(updates);
            BDLocation none = new BDLocation();
            none.locType = BDLocation.TypeCriteriaException;
            none.time = time(System.currentTimeMillis());
            deliver(none);
        }
    }

    private static BDLocation fix(Location location) {
        BDLocation fix = new BDLocation();
        fix.locType = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        fix.time = time(location.getTime());
        // Latitude and longitude are copied unchanged from Android's fix (WGS84) whatever
        // setCoorType holds, whereas the Baidu SDK returns them in the coordinate type the option
        // sets.
        fix.latitude = location.getLatitude();
        fix.longitude = location.getLongitude();
        fix.radius = location.getAccuracy();
        fix.speed = location.getSpeed() * 3.6f;
        fix.satelliteNumber = location.getExtras() != null ? location.getExtras().getInt("satellites") : 0;
        return fix;
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    private void deliver(final BDLocation location) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BDAbstractLocationListener listener : new ArrayList<BDAbstractLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
