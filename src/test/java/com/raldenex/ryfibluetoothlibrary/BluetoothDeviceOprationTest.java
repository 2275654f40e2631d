/*
 * Starts a scan through BluetoothDeviceOpration, takes the single LE scan callback it registered
 * on the adapter shadow, and feeds that callback devices with chosen names to see which of them
 * reach the listener. A name counts after trimming and ignoring case, and a device already
 * reported is not reported again. stopScan must unregister the callback.
 */
package com.raldenex.ryfibluetoothlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Job 31: the scan reports each raldenex/ryfit scale once and nothing else. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothDeviceOprationTest {

    @Test
    public void reportsEachScaleOnceAndIgnoresOtherDevices() {
        Context app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        final List<String> found = new ArrayList<>();
        BluetoothDeviceOpration scan = new BluetoothDeviceOpration(app);
        scan.startScan((device, rssi, record) -> found.add(device.getAddress() + "/" + rssi));

        BluetoothAdapter.LeScanCallback radio = shadowOf(adapter).getSingleLeScanCallback();
        String[][] heard = {{"00:00:00:00:00:01", " Raldenex "}, {"00:00:00:00:00:02", "RYFIT"},
                {"00:00:00:00:00:01", "raldenex"}, {"00:00:00:00:00:03", "zuk"},
                {"00:00:00:00:00:04", "ryfit scale"}, {"00:00:00:00:00:05", null}};
        // Every sighting carries RSSI -60, so each expected entry ends in /-60.
        for (String[] h : heard) {
            BluetoothDevice d = adapter.getRemoteDevice(h[0]);
            shadowOf(d).setName(h[1]);
            radio.onLeScan(d, -60, new byte[0]);
        }
        // Only 01 (padded, mixed case) and 02 pass; 01's second sighting, "zuk", the unnamed
        // device and "ryfit scale" are dropped, so a name must equal the brand rather than start
        // with it.
        assertEquals(List.of("00:00:00:00:00:01/-60", "00:00:00:00:00:02/-60"), found);

        scan.stopScan();
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }
}
