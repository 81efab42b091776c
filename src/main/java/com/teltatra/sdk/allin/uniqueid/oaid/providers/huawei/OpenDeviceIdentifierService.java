package com.teltatra.sdk.allin.uniqueid.oaid.providers.huawei;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.teltatra.sdk.allin.uniqueid.utils.ULog;

/**
 * Binder interface for a remote identifier service: getIDs returns a string and getBoos a boolean.
 * Stub.asInterface turns an IBinder into this interface. It returns a same-process object
 * registered under DESCRIPTOR directly, and otherwise wraps the binder in a Proxy that marshals
 * each call as a Parcel transaction. Transaction 1 reads back a string and transaction 2 reads
 * back an int taken as a boolean. Stub subclasses implement the two methods on the service side.
 */
public interface OpenDeviceIdentifierService extends IInterface {
    String getIDs() throws RemoteException;

    boolean getBoos() throws RemoteException;

    abstract class Stub extends Binder implements OpenDeviceIdentifierService {
        /**
         * Sent as the interface token of every call and used for local lookup. It must match the
         * name the service side expects.
         */
        private static final String DESCRIPTOR = "com.uodis.opendevice.aidl.OpenDeviceIdentifierService";

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in the same process find this
            // object, so no Proxy is needed there.
            attachInterface(this, DESCRIPTOR);
        }

        public static OpenDeviceIdentifierService asInterface(IBinder iBinder) {
            // A null binder yields null, so callers must check the result before use.
            if (iBinder == null) {
                return null;
            }
            IInterface iin = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof OpenDeviceIdentifierService)) {
                return new Proxy(iBinder);
            }
            return (OpenDeviceIdentifierService) iin;
        }

        private static class Proxy implements OpenDeviceIdentifierService {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Failures here never propagate. Any Throwable is logged and the initial empty string
             * is returned, whereas getBoos lets exceptions escape.
             */
            public String getIDs() {
                String id = "";
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a blocking two-way call, so reply is filled when transact
                    // returns.
                    mRemote.transact(1, data, reply, 0);
                    // An exception written by the service comes before the payload and is rethrown
                    // here, so it must be read before readString.
                    reply.readException();
                    id = reply.readString();
                }  catch (Throwable ex) {
                    ULog.handleException(ex);
                }
                finally {
                    // Both parcels go back to the pool on every path and must not be touched after
                    // recycling.
                    reply.recycle();
                    data.recycle();
                }
                return id;
            }

            public boolean getBoos() throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    // Any non-zero int counts as true; for example 1 gives true and 0 gives false.
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }
}
