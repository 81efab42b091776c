/*
 * Binds an Android service described by a caller-supplied intent, runs the caller's remote query
 * on a new thread once connected, and reports the id to an IOaidGetter. The static bind creates
 * one instance per request, and that instance is itself the ServiceConnection, so the callbacks
 * and the later unbindService refer to the same object. A failed bind or a thrown exception
 * reports failure at once, and a null or empty result also counts as failure. After the query, the
 * finally block unbinds the connection whatever the outcome.
 */
package com.teltatra.sdk.allin.uniqueid.oaid.inlet;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.teltatra.sdk.allin.uniqueid.utils.ULog;

/**
 * 类名称：OaidHelpService
 */
public class OaidHelpService implements ServiceConnection {
    /**
     * 执行bind
     *
     * @param context 上下文
     * @param intent  intent
     * @param getter  结果回调
     * @param caller  远程接口调用
     */
    public static void bind(Context context, Intent intent, IOaidGetter getter, RemoteCaller caller) {
        new OaidHelpService(context, getter, caller).bind(intent);
    }

    private final IOaidGetter getter;
    private final Context context;

    @FunctionalInterface
    public interface RemoteCaller {
        String callRemoteInterface(IBinder service) throws IllegalStateException, RemoteException;
    }

    private final RemoteCaller caller;

    private OaidHelpService(Context context, IOaidGetter getter, RemoteCaller caller) {
        // An Application context is kept as is. Any other context is swapped for its application
        // context, so the binding is held by the application rather than by a shorter-lived
        // component.
        if (context instanceof Application) {
            this.context = context;
        } else {
            this.context = context.getApplicationContext();
        }
        this.getter = getter;
        this.caller = caller;
    }

    private void bind(Intent intent) {
        try {
            // False means no service could be bound. No connection callback will follow, so the
            // connection is unbound, as the platform still asks, and the getter is told at once.
            boolean ok = this.context.bindService(intent, this, Context.BIND_AUTO_CREATE);
            if (!ok) {
                this.context.unbindService(this);
                this.getter.onOaidGetFailed("not support!");
            }
        } catch (Throwable th) {
            // Exceptions from bindService become a failure carrying the exception's message, which
            // may be null.
            getter.onOaidGetFailed(th.getMessage());
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, final IBinder service) {
        // The query runs on its own thread because onServiceConnected is delivered on the main
        // thread and a binder transaction blocks until the remote side replies.
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    String oaid = caller.callRemoteInterface(service);
                    // TextUtils.isEmpty treats both null and "" as empty, so either result reaches
                    // onOaidGetFailed.
                    if (TextUtils.isEmpty(oaid)) {
                        ULog.i("OAID get empty!");
                        getter.onOaidGetFailed("empty!!!");
                    } else {
                        ULog.i("OAID get success: " + oaid);
                        getter.onOaidGetSuccess(oaid);
                    }
                } catch (Throwable e) {
                    getter.onOaidGetFailed(e.getMessage());
                } finally {
                    try {
                        // Unbinding here ends the connection once the single query is done. Any
                        // exception from unbind is swallowed, so it cannot override the callback
                        // already made.
                        context.unbindService(OaidHelpService.this);
                    } catch (Throwable ignored) {
                    }
                }

            }
        };
        thread.setName("OaidHelpService_thread");
        thread.start();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // This only logs. The query thread started on connection is what reports the outcome to
        // the getter.
        ULog.w("Service has been disconnected: " + name.getClassName());
    }
}
