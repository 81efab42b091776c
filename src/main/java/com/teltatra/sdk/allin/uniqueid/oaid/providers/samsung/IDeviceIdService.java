/*
 * Binder interface with a hand-written stub and proxy for one remote call, getID, which returns a
 * string from a vendor device identifier service. asInterface wraps a bound IBinder, and the proxy
 * marshals the call into Parcels.
 */
package com.teltatra.sdk.allin.uniqueid.oaid.providers.samsung;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDeviceIdService extends IInterface {
    abstract class Stub extends Binder implements IDeviceIdService {
        private static final String DESCRIPTOR = "com.samsung.android.deviceidservice.IDeviceIdService";
        /**
         * Transaction code the proxy sends; it has to match the code on which the service
         * dispatches getID.
         */
        static final int TRANSACTION_getID = 1;

        public Stub() {
        }

        public static IDeviceIdService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                // A binder living in this process returns its own implementation directly; a
                // remote one is wrapped in a Proxy.
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return iin != null && iin instanceof IDeviceIdService ? (IDeviceIdService) iin : new Proxy(obj);
            }
        }

        private static class Proxy implements IDeviceIdService {
            public static IDeviceIdService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String getID() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String _result;
                try {
                    // The descriptor token lets the receiving side check that the call is meant
                    // for this interface.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // readException rethrows any exception the service wrote, before the string is
                    // read.
                    mRemote.transact(TRANSACTION_getID, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    // Both Parcels go back to the pool even when the transaction or the read
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    String getID() throws RemoteException;
}
