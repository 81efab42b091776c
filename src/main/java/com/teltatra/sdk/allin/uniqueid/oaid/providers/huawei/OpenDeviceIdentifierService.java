package com.teltatra.sdk.allin.uniqueid.oaid.providers.huawei;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.teltatra.sdk.allin.uniqueid.utils.ULog;

/**
 * Hand-written Binder interface; the transaction codes 1 and 2 used by the proxy must match the
 * order the remote service expects.
 */
public interface OpenDeviceIdentifierService extends IInterface {
    String getIDs() throws RemoteException;

    boolean getBoos() throws RemoteException;

    abstract class Stub extends Binder implements OpenDeviceIdentifierService {
        /**
         * Must equal the remote descriptor exactly: it is written as the interface token and used
         * for the same-process lookup.
         */
        private static final String DESCRIPTOR = "com.uodis.opendevice.aidl.OpenDeviceIdentifierService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a local implementation in this process is returned directly,
         * anything else is wrapped in a Proxy.
         */
        public static OpenDeviceIdentifierService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof OpenDeviceIdentifierService)) {
                return new Proxy(iBinder);
            }
            return (OpenDeviceIdentifierService) queryLocalInterface;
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
             * Every failure is logged and swallowed, so callers get "" rather than an exception.
             */
            public String getIDs() {
                String strVal = "";
                android.os.Parcel parcelObtain = android.os.Parcel.obtain();
                android.os.Parcel parcelObtain2 = android.os.Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(1, parcelObtain, parcelObtain2, 0);
                    // Rethrows an exception raised by the remote side before the reply is read.
                    parcelObtain2.readException();
                    strVal = parcelObtain2.readString();
                }  catch (Throwable ex) {
                    ULog.handleException(ex);
                }
                finally {
                    // Both parcels go back to the pool on every path.
                    parcelObtain2.recycle();
                    parcelObtain.recycle();
                }
                return strVal;
            }

            /**
             * Unlike getIDs, remote failures propagate to the caller; a non-zero int in the reply
             * means true.
             */
            public boolean getBoos() throws RemoteException {
                boolean z = false;
                android.os.Parcel parcelObtain = android.os.Parcel.obtain();
                android.os.Parcel parcelObtain2 = android.os.Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(2, parcelObtain, parcelObtain2, 0);
                    parcelObtain2.readException();
                    if (parcelObtain2.readInt() != 0) {
                        z = true;
                    }
                } finally {
                    parcelObtain2.recycle();
                    parcelObtain.recycle();
                }
                return z;
            }
        }
    }
}
