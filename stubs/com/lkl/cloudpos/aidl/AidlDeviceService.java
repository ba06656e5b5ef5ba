package com.lkl.cloudpos.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the Lakala cloud POS device service AIDL interface (device SDK, not served in a
 * public registry), as plain Java: only the call the app makes. A binder that does not carry
 * this interface locally gives null from asInterface.
 */
public interface AidlDeviceService extends IInterface {
    String DESCRIPTOR = "com.lkl.cloudpos.aidl.AidlDeviceService";

    IBinder getSystemService() throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this has no onTransact, so remote calls never reach its
     * methods.
     */
    abstract class Stub extends Binder implements AidlDeviceService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlDeviceService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (AidlDeviceService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
