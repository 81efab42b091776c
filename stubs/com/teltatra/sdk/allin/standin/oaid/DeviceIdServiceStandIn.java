package com.teltatra.sdk.allin.standin.oaid;

import android.content.ComponentName;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in of a phone vendor's device-id binder service (Asus MSA SupplementaryDIDService,
 * Lenovo/ZUI DeviceidService, Samsung DeviceIdService, Huawei's open-ids service). It is not the
 * real thing: only those phones have it. It holds the id it is given and answers the transactions
 * the SDK's OAID suppliers send, as those services do: code 1 returns the id (after checking the
 * interface token where the vendor's caller writes one), ZUI's code 3 (isSupport) returns 1.
 * A test hands it to Robolectric as the service bound for {@link #component}.
 */
public class DeviceIdServiceStandIn extends Binder {

    /** The service component the supplier binds to. */
    public final ComponentName component;
    /** Interface token the caller writes, or null where the vendor's caller writes none. */
    private final String descriptor;
    private final String oaid;

    public DeviceIdServiceStandIn(ComponentName component, String descriptor, String oaid) {
        this.component = component;
        this.descriptor = descriptor;
        this.oaid = oaid;
    }

    public static DeviceIdServiceStandIn asus(String oaid) {
        return new DeviceIdServiceStandIn(new ComponentName("com.asus.msa.SupplementaryDID",
                "com.asus.msa.SupplementaryDID.SupplementaryDIDService"),
                "com.asus.msa.SupplementaryDID.IDidAidlInterface", oaid);
    }

    public static DeviceIdServiceStandIn zui(String oaid) {
        return new DeviceIdServiceStandIn(new ComponentName("com.zui.deviceidservice",
                "com.zui.deviceidservice.DeviceidService"), "com.zui.deviceidservice.IDeviceidInterface", oaid);
    }

    public static DeviceIdServiceStandIn samsung(String oaid) {
        return new DeviceIdServiceStandIn(new ComponentName("com.samsung.android.deviceidservice",
                "com.samsung.android.deviceidservice.DeviceIdService"),
                "com.samsung.android.deviceidservice.IDeviceIdService", oaid);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1 && code != 3) {
            return super.onTransact(code, data, reply, flags);
        }
        if (descriptor != null) {
            data.enforceInterface(descriptor);
        }
        reply.writeNoException();
        if (code == 1) {
            reply.writeString(oaid);
        } else {
            reply.writeInt(1);
        }
        return true;
    }
}
