/*
 * Binder client for the device's id service, written in the usual AIDL shape. asInterface returns
 * the local implementation when the binder lives in this process and otherwise wraps the binder in
 * Proxy. Proxy.getID sends transaction 1 and reads back a string. Errors in the transaction are
 * logged and turned into an empty string, so callers get "" instead of a RemoteException.
 */
package com.teltatra.sdk.allin.uniqueid.oaid.providers.asus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.teltatra.sdk.allin.uniqueid.utils.ULog;

public interface IDidAidlInterface extends IInterface {
    String getID() throws RemoteException;

    abstract class Stub extends Binder implements IDidAidlInterface {
        /**
         * Used for queryLocalInterface and getInterfaceDescriptor, and written by the proxy as the
         * request's interface token, which the service checks.
         */
        private static final String DESCRIPTOR = "com.asus.msa.SupplementaryDID.IDidAidlInterface";

        public Stub() {
            // Registering the descriptor lets queryLocalInterface on this same binder return this
            // object, so asInterface skips the proxy in-process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IDidAidlInterface asInterface(IBinder iBinder) {
            IInterface iin;
            if (iBinder == null) {
                return null;
            } else {
                iin = iBinder.queryLocalInterface(DESCRIPTOR);
                // A null lookup means the binder has no local implementation under this
                // descriptor. The instanceof check also rejects a local interface of another type.
                // Either way the caller gets a Proxy.
                if (iin == null || !(iin instanceof IDidAidlInterface)) {
                    return new Proxy(iBinder);
                } else {
                    return (IDidAidlInterface) iin;
                }
            }
        }

        private static class Proxy implements IDidAidlInterface {

            private IBinder mRemote;

            public static IDidAidlInterface sDefaultImpl;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String getID() throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, on success and
                // failure alike.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Transaction code 1 with only the interface token. The reply carries an
                    // exception marker first, then the id string.
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } catch (Throwable th) {
                    ULog.handleException(th);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                // Reached only after a caught exception. The empty string counts as "no id" in the
                // manager's isEmpty check.
                return "";
            }
        }
    }
}
