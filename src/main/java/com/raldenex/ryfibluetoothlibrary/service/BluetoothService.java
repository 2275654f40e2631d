/*
 * Runs the Bluetooth LE link to one scale at a time. A caller binds, calls initialize with a
 * Context, then calls connect with an address. The GATT callback then broadcasts
 * ACTION_GATT_CONNECTED, starts service discovery, picks the notify and write characteristics and
 * broadcasts ACTION_GATT_SERVICES_DISCOVERED. WriteValue can send nothing before that point,
 * because the write characteristic is still null and every write returns false. The GATT handle
 * and the write characteristic are state shared by connect, close and the callback, and unbinding
 * closes the link.
 */
package com.raldenex.ryfibluetoothlibrary.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.UUID;

/**
 * The GATT client to the scale. It connects to a scale by address, writes the hex commands it
 * is given to the scale's write characteristic and broadcasts what the scale notifies as
 * ACTION_DATA_AVAILABLE, with EXTRA_DATA holding the bytes as upper-case hex separated by
 * spaces (e.g. "FB A1 01").
 */
@SuppressLint("MissingPermission")
public class BluetoothService extends Service {
    private final static String TAG = BluetoothService.class.getSimpleName();

    public final static String ACTION_GATT_CONNECTED = "com.raldenex.ryfibluetoothlibrary.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.raldenex.ryfibluetoothlibrary.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.raldenex.ryfibluetoothlibrary.le.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.raldenex.ryfibluetoothlibrary.le.ACTION_DATA_AVAILABLE";
    public final static String EXTRA_DATA = "com.raldenex.ryfibluetoothlibrary.le.EXTRA_DATA";

    /**
     * The standard Client Characteristic Configuration descriptor. Writing it is what makes the
     * scale start sending notifications or indications.
     */
    private final static UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Set only by initialize; connect refuses to run while it is null.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * The current link: null before connect and after close.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Found in onServicesDiscovered and cleared by close, so each new connection must rediscover
     * it before writes work.
     */
    private BluetoothGattCharacteristic mWriteCharacteristic;

    /**
     * Binding clients get this service object back through the stub's getBluetoothService.
     */
    private final IBinder mBinder = new BluetoothServiceAidl.Stub() {
        @Override
        public BluetoothService getBluetoothService() {
            return BluetoothService.this;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Releases the GATT link when clients unbind, so an unbound service holds no connection.
        close();
        return super.onUnbind(intent);
    }

    /**
     * False when the device has no Bluetooth.
     */
    public boolean initialize(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            return false;
        }
        mBluetoothAdapter = bluetoothManager.getAdapter();
        return mBluetoothAdapter != null;
    }

    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            Log.e(TAG, "not initialized or no address");
            return false;
        }
        // Drops any earlier link first, so at most one GATT connection is held and a reconnect
        // never starts with an old write characteristic.
        close();
        // autoConnect is false, so this is a direct attempt to that address. The outcome arrives
        // later in mGattCallback, and a true return only means the attempt started.
        mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
        return mBluetoothGatt != null;
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            // Only asks the link to drop. The handle stays open until close, and the callback
            // broadcasts ACTION_GATT_DISCONNECTED once the state changes.
            mBluetoothGatt.disconnect();
        }
    }

    private void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        mWriteCharacteristic = null;
    }

    /**
     * Writes a command given as hex text, e.g. "AA5A".
     */
    public boolean WriteValue(String hex) {
        if (mBluetoothGatt == null || mWriteCharacteristic == null) {
            Log.e(TAG, "not connected: " + hex);
            return false;
        }
        // Two hex digits make each byte: "AA5A" gives {0xAA, 0x5A}. An odd final digit is left
        // out, and a pair that is not hex throws NumberFormatException.
        byte[] value = new byte[hex.length() / 2];
        for (int i = 0; i < value.length; i++) {
            value[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        mWriteCharacteristic.setValue(value);
        // Returns whether the write was queued. The scale's answer comes back later as a
        // notification, not from this call.
        return mBluetoothGatt.writeCharacteristic(mWriteCharacteristic);
    }

    /**
     * Writes a user command: the command code in hex, then account, height code, age and sex,
     * each given as a decimal number and sent as one byte.
     */
    public boolean WriteValue(String cmd, String account, String height, String age, String sex) {
        // Example: cmd "AB" with account "1", height "170", age "30" and sex "1" sends
        // "AB01AA1E01", because 170 is 0xAA and 30 is 0x1E.
        return WriteValue(cmd + toHexByte(account) + toHexByte(height) + toHexByte(age) + toHexByte(sex));
    }

    private static String toHexByte(String decimal) {
        // Keeps the low 8 bits, so "300" (0x12C) becomes "2C". Surrounding spaces are trimmed
        // first, and null or non-numeric text throws.
        return String.format("%02X", Integer.parseInt(decimal.trim()) & 0xFF);
    }

    private void broadcastUpdate(String action) {
        sendBroadcast(new Intent(action));
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Service discovery starts only once the link is up. The characteristics it finds are
            // what WriteValue and the notifications depend on.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate(ACTION_GATT_CONNECTED);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Any other state is ignored.
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        /**
         * The scale's own service is the first one outside the standard GATT services
         * (0x1800-0x18FF): its first notifying characteristic is listened to and its first
         * writable one takes the commands.
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "onServicesDiscovered: " + status);
                return;
            }
            BluetoothGattCharacteristic notify = null;
            for (BluetoothGattService service : gatt.getServices()) {
                // The top 32 bits of a UUID built on the Bluetooth base UUID are its short form.
                // 0000180A-... gives 0x180A and is skipped, while 0000FFF0-... gives 0xFFF0 and is
                // searched.
                long shortUuid = service.getUuid().getMostSignificantBits() >>> 32;
                if (shortUuid >= 0x1800 && shortUuid <= 0x18FF) {
                    continue;
                }
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    int properties = characteristic.getProperties();
                    // Each role takes only the first characteristic that matches it; later matches
                    // in the same service are ignored.
                    if (notify == null && (properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY
                            | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
                        notify = characteristic;
                    }
                    if (mWriteCharacteristic == null && (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        mWriteCharacteristic = characteristic;
                    }
                }
                // Stops at the first non-standard service that filled either role. A role that
                // service lacks stays empty rather than being taken from a later service.
                if (notify != null || mWriteCharacteristic != null) {
                    break;
                }
            }
            if (notify != null) {
                // Enabling notifications locally is not enough on its own; the descriptor write
                // below is what tells the scale to send.
                gatt.setCharacteristicNotification(notify, true);
                BluetoothGattDescriptor descriptor = notify.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                if (descriptor != null) {
                    // Notification is chosen whenever it is offered. Indication is used only for a
                    // characteristic that indicates without notifying.
                    descriptor.setValue((notify.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                            ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                            : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
            }
            // Sent even when no characteristic was found, so listeners cannot take it as proof
            // that writes will work.
            broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] data = characteristic.getValue();
            // An empty notification produces no broadcast.
            if (data == null || data.length == 0) {
                return;
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : data) {
                if (hex.length() > 0) {
                    hex.append(' ');
                }
                // Formatter prints a byte argument as unsigned, so 0xFB comes out as "FB" rather
                // than a sign-extended int.
                hex.append(String.format("%02X", b));
            }
            Intent intent = new Intent(ACTION_DATA_AVAILABLE);
            intent.putExtra(EXTRA_DATA, hex.toString());
            sendBroadcast(intent);
        }
    };
}
