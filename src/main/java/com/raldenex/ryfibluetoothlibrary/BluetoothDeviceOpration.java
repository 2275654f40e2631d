/*
 * Scans for Bluetooth LE devices and passes each device whose trimmed, lowercased name is
 * "raldenex" or "ryfit" to the caller's listener, once per address per scan. startScan stores the
 * listener, clears the seen-address list and starts scanning with the shared callback. stopScan
 * drops the listener and stops that same callback.
 */
package com.raldenex.ryfibluetoothlibrary;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.raldenex.ryfibluetoothlibrary.listener.BlueScaleCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BluetoothDeviceOpration {

	public static final String DEVICE_RALDENEX = "raldenex";
	public static final String DEVICE_RYFIT = "ryfit";
	public static final String DEVICE_ZUK = "zuk";

	private BlueScaleCallBack scallback;
	/**
	 * Addresses already handled in the current scan. It is synchronized because scan results and
	 * start/stop calls may arrive on different threads.
	 */
	private List<String> dList = Collections.synchronizedList(new ArrayList<String>());

	private BluetoothAdapter mBluetoothAdapter;

	@SuppressLint("NewApi")
	public BluetoothDeviceOpration(Context context) {
		BluetoothManager bluetoothManager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
	}

	/*
	 * 
	 * 开始扫描设备
	 */
	public void startScan(BlueScaleCallBack callback) {
		scallback = callback;
		// Clearing lets devices found in an earlier scan be reported again.
		dList.clear();
		scanLeDevice(true);
	}

	/*
	 * 
	 * 停止扫描设备
	 */

	public void stopScan() {
		// Cleared first, so results arriving after stopping are not forwarded.
		scallback = null;
		scanLeDevice(false);

	}

	@SuppressLint("NewApi")
	private void scanLeDevice(final boolean enable) {
		if (enable) {
			mBluetoothAdapter.startLeScan(callback);
		} else {
			// stopLeScan must get the same callback instance that was passed to startLeScan.
			mBluetoothAdapter.stopLeScan(callback);
		}
	}

	@SuppressLint("NewApi")
	BluetoothAdapter.LeScanCallback callback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			if (device != null && device.getName() != null) {
				// For example, a device named " RyFit " becomes "ryfit" and matches.
				if (device.getName().toLowerCase().trim()
						.equals(DEVICE_RALDENEX)
						|| device.getName().toLowerCase().trim()
								.equals(DEVICE_RYFIT)) {

					// 避免重复新增
					if (dList.contains(device.getAddress())) {
						return;
					}

					// A local copy, so a concurrent stopScan cannot null the listener between the
					// check and the call.
					BlueScaleCallBack listener = scallback;
					if (listener != null) {
						listener.onLeScan(device, rssi, scanRecord);
					}
					// Recorded even when no listener was set, so that device stays suppressed
					// until the next startScan.
					dList.add(device.getAddress());
				}
			}
		}
	};

}
