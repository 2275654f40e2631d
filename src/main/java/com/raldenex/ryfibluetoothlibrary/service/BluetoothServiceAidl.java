package com.raldenex.ryfibluetoothlibrary.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The binder of BluetoothService. The service runs in the caller's process, so the binder hands
 * out the service object itself.
 */
public interface BluetoothServiceAidl extends IInterface {

    BluetoothService getBluetoothService() throws RemoteException;

    abstract class Stub extends Binder implements BluetoothServiceAidl {

        private static final String DESCRIPTOR = "com.raldenex.ryfibluetoothlibrary.service.BluetoothServiceAidl";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The interface behind a binder of this process, or null.
         */
        public static BluetoothServiceAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof BluetoothServiceAidl) {
                return (BluetoothServiceAidl) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
