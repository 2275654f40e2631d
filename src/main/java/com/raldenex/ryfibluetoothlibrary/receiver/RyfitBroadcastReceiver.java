/*
 * Receives the four BluetoothService actions and calls the matching BluetoothListening method with
 * the same Context and Intent, doing no work of its own. Any other action is ignored. The
 * listening is fixed at construction and every matching broadcast calls it, so it must not be
 * null.
 */
package com.raldenex.ryfibluetoothlibrary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raldenex.ryfibluetoothlibrary.service.BluetoothService;

/**
 * Hands the broadcasts of BluetoothService on to its listening, one method per action.
 */
public class RyfitBroadcastReceiver extends BroadcastReceiver {

    private BluetoothListening listening;

    public RyfitBroadcastReceiver(BluetoothListening listening) {
        this.listening = listening;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The constant is compared first, so an Intent with no action matches nothing and is
        // dropped.
        final String action = intent.getAction();
        if (BluetoothService.ACTION_GATT_CONNECTED.equals(action)) {
            listening.actionGattConnected(context, intent);
        } else if (BluetoothService.ACTION_GATT_DISCONNECTED.equals(action)) {
            listening.actionGattDisconnected(context, intent);
        } else if (BluetoothService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
            listening.actionGattServicesDiscovered(context, intent);
        } else if (BluetoothService.ACTION_DATA_AVAILABLE.equals(action)) {
            listening.actionDataAvailable(context, intent);
        }
    }

    /**
     * Implemented by whoever registers this receiver. For actionDataAvailable, the scale's bytes
     * are in the Intent's BluetoothService.EXTRA_DATA extra.
     */
    public interface BluetoothListening {

        void actionGattConnected(Context context, Intent intent);

        void actionGattDisconnected(Context context, Intent intent);

        void actionGattServicesDiscovered(Context context, Intent intent);

        void actionDataAvailable(Context context, Intent intent);
    }
}
