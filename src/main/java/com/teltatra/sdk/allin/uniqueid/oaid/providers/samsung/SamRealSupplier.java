/*
 * Binds to a vendor device identifier service and reports its identifier to a WatcherInterface
 * once the connection arrives or a ten-second wait ends. The connection callback sets the manager
 * and releases a latch that init blocks on. notifyAllListeners then reads the identifier through
 * getOAID and calls success or failed. The holder gives out one shared instance, which keeps the
 * connection and manager for all callers.
 */
package com.teltatra.sdk.allin.uniqueid.oaid.providers.samsung;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.teltatra.sdk.allin.uniqueid.oaid.providers.WatcherInterface;
import com.teltatra.sdk.allin.uniqueid.utils.ULog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * @ClassName: SamRealSupplier
 * @Description: sam实现
 */

public class SamRealSupplier {
    private WatcherInterface mListener;
    private Context mContext;

    private IDeviceIdService mManager = null;
    private String sig = null;
    /**
     * Counted down once per instance; because the instance is shared, only the first init actually
     * waits.
     */
    private CountDownLatch mLatch = new CountDownLatch(1);

    private ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                mManager = IDeviceIdService.Stub.asInterface(service);
            } catch (Throwable t) {
                // Released even when wrapping fails, so init does not sit out the whole timeout.
                if (mLatch != null) {
                    mLatch.countDown();
                }

                return;
            }

            if (mLatch == null) {
                return;
            }

            mLatch.countDown();
        }

        public void onServiceDisconnected(ComponentName name) {
            mManager = null;
        }
    };

    public void releaseService(Context context) {
        if (connection != null && context != null) {
            context.unbindService(connection);
        }
    }

    /**
     * Blocks the calling thread for up to ten seconds; connection callbacks arrive on the main
     * thread, so waiting on that thread lets the timeout expire before mManager is set.
     */
    public void init(final Context context, WatcherInterface watcher) {
        try {
            mListener = watcher;
            mContext = context;
            Intent intent = new Intent();
            intent.setClassName("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService");

            boolean isBindSuccess = context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
            if (isBindSuccess) {

                mLatch.await(10L, TimeUnit.SECONDS);
                if (mManager != null) {
                    notifyAllListeners(true);
                } else {
                    notifyAllListeners(false);
                }
            } else {
                notifyAllListeners(false);
            }

        } catch (Throwable t) {
            ULog.handleException(t);
            notifyAllListeners(false);
        }
    }

    /**
     * Returns null when unbound or when the remote call throws RemoteException; other exceptions
     * reach the caller.
     */
    public String getOAID() {
        try {
            // local copy: the service may disconnect concurrently
            IDeviceIdService manager = mManager;
            if (null != manager) {
                return manager.getID();
            }
        } catch (RemoteException e) {
        }

        return null;
    }

    private void notifyAllListeners(boolean isSupport) {
        try {
            if (isSupport) {
                String uniqueDeviceId = getOAID();
                if (!TextUtils.isEmpty(uniqueDeviceId)) {
                    mListener.success(uniqueDeviceId);
                    return;
                }
            }

            mListener.failed();
        } catch (Throwable t) {
            ULog.handleException(t);
        }

    }

    public static SamRealSupplier getSingletonInstance() {

        return SamRealSupplier.Holder.singletonInstance;
    }

    private static class Holder {
        private static SamRealSupplier singletonInstance = new SamRealSupplier();

        private Holder() {
        }
    }

    /**
     * True only while a connection is live, so it reads false before the callback arrives and
     * after a disconnect.
     */
    public boolean isSupported() {
        return (null != mManager);
    }

    public String getUDID() {
        return "";
    }
}
