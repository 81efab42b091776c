/*
 * Binds the device's supplementary-id service through an explicit component and turns the outcome
 * into a single WatcherInterface call. init binds and then blocks on a one-shot latch for up to
 * ten seconds, while onServiceConnected stores the service proxy and counts the latch down. It
 * then queries the id and calls success with a non-empty id, or failed otherwise. init must run
 * off the main thread, because connection callbacks arrive there and could not run while it waits.
 */
package com.teltatra.sdk.allin.uniqueid.oaid.providers.asus;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.teltatra.sdk.allin.uniqueid.oaid.providers.WatcherInterface;
import com.teltatra.sdk.allin.uniqueid.utils.ULog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SupplementaryDIDManager {
    public Context mContext;
    public IDidAidlInterface mDidService;
    public WatcherInterface mListener;
    /**
     * The latch counts down once and is never reset, so a second init on the same manager does not
     * wait for its connection.
     */
    private CountDownLatch mLatch = new CountDownLatch(1);

    public SupplementaryDIDManager(Context context) {
        this.mContext = context;
    }

    private void notifyAllListeners(boolean connected) {
        String id;
        try {
            // getID is called only when connected. Its empty-string fallback and a null reply both
            // lead to failed.
            if (connected && !TextUtils.isEmpty((id = this.mDidService.getID()))) {
                this.mListener.success(id);
                return;
            }
            this.mListener.failed();
        } catch (Throwable th) {
            // An exception thrown by the listener itself is only logged, so neither callback is
            // repeated.
            ULog.handleException(th);
        }
    }


    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                mDidService = IDidAidlInterface.Stub.asInterface(iBinder);
            } catch (Throwable th) {
                // Whether or not the proxy is created, the latch is released so init stops
                // waiting. If asInterface throws, mDidService is left unchanged (null on a first
                // connect) and init reports failure.
                if (mLatch == null)
                    return;
                mLatch.countDown();
                return;
            }
            if (mLatch == null)
                return;
            mLatch.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // A later read of mDidService then sees no service.
            mDidService = null;
        }
    };

    public void releaseService() {
        if (this.mServiceConnection != null) {
            Context context = this.mContext;
            if (context != null)
                context.unbindService(this.mServiceConnection);
        }
    }

    public void init(WatcherInterface watcherInterface) {
        try {
            this.mListener = watcherInterface;
            Intent intent = new Intent("com.asus.msa.action.ACCESS_DID");
            ComponentName componentName = new ComponentName("com.asus.msa.SupplementaryDID", "com.asus.msa.SupplementaryDID.SupplementaryDIDService");
            Intent bindIntent = new Intent(intent);
            bindIntent.setComponent(componentName);
            // When bindService returns false no connection callback will come, so failure is
            // reported at once without waiting.
            if (!this.mContext.bindService(bindIntent, this.mServiceConnection, Context.BIND_AUTO_CREATE)) {
                notifyAllListeners(false);
                return;
            }
            // 等待服务连接，最多10秒
            this.mLatch.await(10L, TimeUnit.SECONDS);
            // The await result is not checked. A timeout shows up as mDidService still being null,
            // which reports failure.
            if (this.mDidService != null) {
                notifyAllListeners(true);
            } else {
                notifyAllListeners(false);
            }
        } catch (Throwable th) {
            // An interrupted wait or any other error in binding also ends in failed.
            notifyAllListeners(false);
        }
    }
}
