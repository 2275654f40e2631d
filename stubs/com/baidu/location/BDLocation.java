/*
 * Stand-in for Baidu location's com.baidu.location.BDLocation (a device service; not served by any
 * registry): one fix of a LocationClient. Its type tells a GPS fix (TypeGpsLocation) from a network
 * one (TypeNetWorkLocation); TypeCriteriaException means no fix could be asked for (no provider
 * enabled or no location permission), with latitude and longitude 0. Coordinates are Android's
 * (WGS84); no address is looked up (getAddrStr is null).
 */
package com.baidu.location;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    int locType;
    String time;
    double latitude;
    double longitude;
    float radius;
    float speed;
    int satelliteNumber;

    public int getLocType() {
        return locType;
    }

    public String getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    /**
     * km/h.
     */
    public float getSpeed() {
        return speed;
    }

    public int getSatelliteNumber() {
        return satelliteNumber;
    }

    public String getAddrStr() {
        return null;
    }
}
