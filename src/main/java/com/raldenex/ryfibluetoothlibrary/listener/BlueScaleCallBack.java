package com.raldenex.ryfibluetoothlibrary.listener;

import android.bluetooth.BluetoothDevice;

/**
 * Told of each raldenex/ryfit scale that BluetoothDeviceOpration's scan finds (once per address).
 */
public interface BlueScaleCallBack {

    void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);
}
