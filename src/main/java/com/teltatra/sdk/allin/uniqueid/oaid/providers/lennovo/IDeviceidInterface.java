/*
 * Binder IPC contract for a device-identifier service. Callers pass the service's IBinder to
 * Stub.asInterface, which returns the in-process implementation when the binder carries one
 * registered under the descriptor, and otherwise wraps the binder in a Proxy that marshals each
 * call. Every Proxy method writes the interface token, sends one synchronous transaction with a
 * fixed code (1 for the OAID, 2 for the UDID, 3 for the support flag), rethrows any exception
 * recorded in the reply, and then reads one value. The two Parcels a call obtains are recycled in
 * a finally block, so they are returned to the pool even when the transaction throws.
 */
package com.teltatra.sdk.allin.uniqueid.oaid.providers.lennovo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDeviceidInterface extends IInterface {

    /**
     * Base for a local implementation: the constructor registers the object under the descriptor,
     * so queryLocalInterface finds it within the same process.
     */
    abstract class Stub extends Binder implements IDeviceidInterface {
        /**
         * Written as the interface token of every outgoing call and used as the key for local
         * lookup, so it must match the descriptor the remote service uses.
         */
        private static final String DESCRIPTOR = "com.zui.deviceidservice.IDeviceidInterface";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IDeviceidInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // A null binder gives null; a local instance is returned directly and no Parcels
                // are used; any other binder gets a new Proxy.
                return iin != null && iin instanceof IDeviceidInterface ? (IDeviceidInterface) iin : new Proxy(obj);
            }
        }

        private static class Proxy implements IDeviceidInterface {
            public static IDeviceidInterface sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getOAID() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a two-way call, so the thread blocks until the remote
                    // reply arrives.
                    this.mRemote.transact(1, _data, _reply, 0);
                    // The reply starts with an exception header, so this must be read before the
                    // result; a failure on the remote side is thrown here.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public String getUDID() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public boolean isSupport() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    // The boolean travels as an int, and any nonzero value counts as true.
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }
        }
    }

    String getOAID() throws RemoteException;

    String getUDID() throws RemoteException;

    boolean isSupport() throws RemoteException;
}
