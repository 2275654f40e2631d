/*
 * Stand-in for Baidu location's com.baidu.location.LocationClientOption (a device service; not served
 * by any registry): the options a LocationClient keeps. It uses the mode (Hight_Accuracy: GPS and
 * network), openGps and scanSpan (ms between fixes; under 1000: one fix per start); the coordinate
 * type, address, direction and cache settings are kept only.
 */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String coorType;
    boolean needAddress;
    boolean needDeviceDirect;
    boolean openGps;
    boolean cacheDisabled;
    int scanSpan;

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        this.needDeviceDirect = needDeviceDirect;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void disableCache(boolean disable) {
        cacheDisabled = disable;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
