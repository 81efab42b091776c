/*
 * Binds to the device-id service by explicit component and blocks the constructing thread on a
 * one-shot latch until onServiceConnected runs or 10 s pass. It then reads the OAID through the
 * Binder proxy and reports either success(oaid) or failed() to the WatcherInterface. mManager is
 * shared between the connection callbacks and the waiting thread. release unbinds and clears it.
 * Construct this off the main thread: connection callbacks are delivered there, so waiting on it
 * would run out the full 10 s with mManager still null.
 */
package com.teltatra.sdk.allin.uniqueid.oaid.providers.lennovo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.text.TextUtils;

import com.teltatra.sdk.allin.uniqueid.oaid.providers.WatcherInterface;
import com.teltatra.sdk.allin.uniqueid.utils.ULog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SupplierImpl {
    private Context mContext = null;
    private WatcherInterface mListener;
    private IDeviceidInterface mManager;
    /**
     * Count of 1: the first countDown releases the waiting constructor. Each SupplierImpl gets its
     * own latch.
     */
    private CountDownLatch mLatch = new CountDownLatch(1);

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                IDeviceidInterface service = IDeviceidInterface.Stub.asInterface(iBinder);
                // A binder that yields no interface leaves mManager null. The latch is still
                // counted down, so the waiter goes straight to the failure path.
                if (service != null) {
                    mManager = service;
                }

                if (mLatch == null) {
                    return;
                }
            } catch (Throwable e) {
                // Counted down on error as well, so the constructor does not wait out the timeout.
                if (mLatch != null) {
                    mLatch.countDown();
                }

                return;
            }

            mLatch.countDown();
        }

        public void onServiceDisconnected(ComponentName componentName) {
            // Cleared so that later getOAID calls return null instead of using a dead binder.
            mManager = null;
        }
    };

    public SupplierImpl(Context context, WatcherInterface watcher) {
        try {
            this.mContext = context;
            this.mListener = watcher;
            Intent intent = new Intent();
            intent.setClassName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService");
            // BIND_AUTO_CREATE starts the service if it is not running. The call returns false
            // when the component cannot be found or bound, and that is reported as failure right
            // away.
            boolean ret = this.mContext.bindService(intent, this.mConnection, Context.BIND_AUTO_CREATE);
            if (ret) {
                // Wait up to 10 seconds for the service connection
                this.mLatch.await(10L, TimeUnit.SECONDS);
                // The await result is ignored and mManager alone decides the outcome, so a
                // connection that arrives after the timeout is never reported.
                if (this.mManager != null) {
                    this.notifyAllListeners(true);
                } else {
                    this.notifyAllListeners(false);
                }
            } else {
                this.notifyAllListeners(false);
                ULog.w("bindService Failed!");
            }
        } catch (Throwable e) {
            ULog.handleException(e);
            this.notifyAllListeners(false);
        }

    }

    /**
     * Exactly one callback is made per call: success only when connected and the OAID is nonempty,
     * failed otherwise, including when connected but the OAID is empty.
     */
    private void notifyAllListeners(boolean success) {
        try {
            if (success) {
                String oaid = this.getOAID();
                if (!TextUtils.isEmpty(oaid)) {
                    this.mListener.success(oaid);
                    return;
                }
            }

            this.mListener.failed();
        } catch (Throwable e) {
            ULog.handleException(e);
        }

    }

    /**
     * Returns null when not connected or when the remote call throws.
     */
    public String getOAID() {
        try {
            if (this.mManager != null) {
                return this.mManager.getOAID();
            }
        } catch (Throwable e) {
            ULog.handleException(e);
        }

        return null;
    }

    public String getUDID() {
        return null;
    }

    /**
     * Only checks that the service package is installed. A missing package throws, which is
     * caught, and false is returned.
     */
    public boolean isSupported() {
        boolean isSupport = false;

        try {
            PackageInfo packageInfo = this.mContext.getPackageManager().getPackageInfo("com.zui.deviceidservice", 0);
            if (packageInfo != null) {
                isSupport = true;
            }
        } catch (Throwable e) {
            ULog.handleException(e);
        }

        return isSupport;
    }

    /**
     * Unbinding a connection that was never bound throws; that is caught and logged, and mManager
     * is cleared either way.
     */
    public void release() {
        try {
            this.mContext.unbindService(this.mConnection);
            ULog.w("unBind Service");
        } catch (Throwable e) {
            ULog.handleException(e);
        }

        this.mManager = null;
    }
}
