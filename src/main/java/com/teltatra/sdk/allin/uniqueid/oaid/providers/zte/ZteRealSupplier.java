/*
 * Binds to a service in package com.mdid.msa, fetches an OAID from it and reports the outcome to a
 * WatcherInterface. init may start a companion service first, then binds. It blocks the calling
 * thread on a one-shot latch until onServiceConnected stores the binder proxy or ten seconds pass.
 * notifyAllListeners then reads the OAID from that proxy and calls success or failed. One shared
 * instance comes from the lazy Holder class, and releaseService unbinds the same connection object
 * that init bound.
 */
package com.teltatra.sdk.allin.uniqueid.oaid.providers.zte;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.teltatra.sdk.allin.uniqueid.oaid.providers.WatcherInterface;
import com.teltatra.sdk.allin.uniqueid.utils.ULog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ZteRealSupplier {
    private static final String TARGET_PACKAGE = "com.mdid.msa";
    /**
     * Created with a count of one and never reset. Only the first connection releases a waiting
     * init; a later init on the same instance finds the count already at zero and does not wait.
     */
    private CountDownLatch mLatch = new CountDownLatch(1);
    private Context mContext;
    private WatcherInterface mListener;
    /**
     * Written by the connection callbacks and read by init after the latch. It is null until a
     * connection succeeds and again after a disconnection.
     */
    public MsaIdInterface mManager = null;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // Whether the conversion succeeds or throws, the latch is counted down so init
                // stops waiting. On a throw, mManager is left unchanged.
                mManager = MsaIdInterface.Stub.asInterface(service);
            } catch (Throwable e) {
                if (mLatch == null) {
                    return;
                }
                mLatch.countDown();
                return;
            }
            if (mLatch == null) {
                return;
            }
            mLatch.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mManager = null;
        }
    };

    public void releaseService(Context context) {
        try {
            if (mConnection != null) {
                if (context != null) {
                    context.unbindService(mConnection);
                }
            }
        } catch (Throwable throwable) {
            ULog.handleException(throwable);
        }
    }

    /**
     * Checks only that a package of that name is installed, at any version; a missing package
     * throws NameNotFoundException and yields false.
     */
    public static boolean checkService(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(TARGET_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the companion service with the caller's package name and an in-set flag; any failure
     * is only logged, and binding goes ahead regardless.
     */
    public static void startMsaKlService(Context context, String pkgname) {
        try {
            Intent actionIntent = new Intent();
            actionIntent.setClassName(TARGET_PACKAGE, "com.mdid.msa.service.MsaKlService");
            actionIntent.setAction("com.bun.msa.action.start.service");
            actionIntent.putExtra("com.bun.msa.param.pkgname", pkgname);
            actionIntent.putExtra("com.bun.msa.param.runinset", true);
            context.startService(actionIntent);
        } catch (Throwable throwable) {
            ULog.handleException(throwable);
        }
    }

    public void init(Context context, WatcherInterface listener) {
        try {
            mListener = listener;
            mContext = context;
            String pkgname = context.getPackageName();
            if (checkService(context)) {
                startMsaKlService(context, pkgname);
            }
            Intent intent = new Intent();
            intent.setClassName(TARGET_PACKAGE, "com.mdid.msa.service.MsaIdService");
            intent.setAction("com.bun.msa.action.bindto.service");
            intent.putExtra("com.bun.msa.param.pkgname", pkgname);
            // A false return means no connection callback will arrive, so failure is reported at
            // once instead of waiting on the latch.
            if (!context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
                notifyAllListeners(false);
                return;
            }
            // The timed wait's boolean result is ignored; a timeout shows up as mManager still
            // being null. Because this can block for ten seconds, init should not run on the main
            // thread.
            mLatch.await(10, TimeUnit.SECONDS);
            if (mManager != null) {
                notifyAllListeners(true);
            } else {
                notifyAllListeners(false);
            }
        } catch (Throwable throwable) {
            ULog.handleException(throwable);
            // Any exception during setup, including interruption of the wait, is reported as
            // failure.
            notifyAllListeners(false);
        }
    }

    private void notifyAllListeners(boolean connected) {
        try {
            if (connected) {
                // A null or empty OAID from a connected service falls through to failed. The
                // listener gets exactly one of the two calls unless a call itself throws, which is
                // only logged.
                String oaid = mManager.getOAID();
                if (!TextUtils.isEmpty(oaid)) {
                    mListener.success(oaid);
                    return;
                }
            }
            mListener.failed();
            return;
        } catch (Throwable throwable) {
            ULog.handleException(throwable);
        }
    }

    public static ZteRealSupplier getSingletonInstance() {
        return Holder.singletonInstance;
    }

    public boolean isSupported() {
        try {
            boolean isExist = false;
            // mContext is set only by init, so before init this throws, is caught, and the method
            // returns false.
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(TARGET_PACKAGE, 0);
            if (packageInfo != null) {
                isExist = true;
            }
            return isExist;
        } catch (Throwable throwable) {
        }
        return false;
    }

    public String getAAID() {
        return null;
    }

    public String getOAID() {
        return null;
    }

    public String getUDID() {
        return "";
    }

    public String getVAID() {
        return null;
    }

    /**
     * Lazy, thread-safe creation through class initialization on the first getSingletonInstance
     * call.
     */
    private static class Holder {
        private static ZteRealSupplier singletonInstance = new ZteRealSupplier();
    }
}
