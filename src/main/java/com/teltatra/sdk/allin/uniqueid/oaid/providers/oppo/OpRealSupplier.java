/*
 * Binds to a vendor identifier service, waits up to ten seconds for the connection, and reports
 * one identifier back through a WatcherInterface. init first checks that the service package is
 * installed and starts the bind. While the bind is in progress it works out this app's package
 * name and SHA-1 signing certificate fingerprint, then blocks on a latch that the connection
 * callback releases. notifyAllListeners asks the bound service for the identifier with those
 * credentials and calls success or failed. The holder hands out one shared instance, so its
 * connection, manager and cached credentials serve every caller.
 */
package com.teltatra.sdk.allin.uniqueid.oaid.providers.oppo;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.IBinder;
import android.text.TextUtils;

import com.teltatra.sdk.allin.uniqueid.oaid.providers.WatcherInterface;
import com.teltatra.sdk.allin.uniqueid.utils.ULog;

import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * @ClassName: OpRealSupplier
 * @Description: op实现
 */

public class OpRealSupplier {
    private Context mContext;
    private WatcherInterface mListener;

    /**
     * Set by onServiceConnected and cleared on disconnect; a null value when getId runs throws
     * inside its try and gives an empty result.
     */
    private IOpenID mManager = null;
    private String mPkgName = null;
    private String mSig = null;
    /**
     * Created once with a count of 1, so on the shared instance only the first init waits; later
     * calls find the latch already at zero.
     */
    private CountDownLatch mLatch = new CountDownLatch(1);
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // The latch is released whether or not wrapping succeeds, so init does not sit out
                // the full timeout when the binder cannot be converted.
                mManager = IOpenID.Stub.asInterface(service);
            } catch (Throwable t) {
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
    private boolean isSupported = false;

    public void releaseService(Context context) {
        if (mConnection != null && context != null) {
            context.unbindService(mConnection);
        }
    }

    /**
     * Blocking: the bind, the fingerprint work and the wait all run on the calling thread, and
     * each path ends in one notifyAllListeners call.
     */
    public void init(final Context context, WatcherInterface watcher) {
        try {
            mListener = watcher;
            mContext = context;
            isSupported = checkSupport(context);
            if (!isSupported) {
                notifyAllListeners(false);
                return;
            }

            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.heytap.openid", "com.heytap.openid.IdentifyService"));
            intent.setAction("action.com.heytap.openid.OPEN_ID_SERVICE");
            boolean isBindSuccess = context.bindService(intent, this.mConnection, Context.BIND_AUTO_CREATE);
            if (isBindSuccess) {
                // Package name and fingerprint are cached in fields and computed only while still
                // empty, so repeated init calls reuse them.
                if (TextUtils.isEmpty(mPkgName)) {
                    mPkgName = context.getPackageName();
                }

                if (TextUtils.isEmpty(mSig)) {
                    Signature[] signatures = null;
                    try {
                        @SuppressLint("PackageManagerGetSignatures") PackageInfo packageInfo = context.getPackageManager().getPackageInfo(this.mPkgName, PackageManager.GET_SIGNATURES);
                        signatures = packageInfo.signatures;
                    } catch (Throwable t) {
                        ULog.handleException(t);
                    }

                    if (null != signatures && signatures.length > 0) {
                        byte[] signatureBytes = signatures[0].toByteArray();
                        try {
                            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
                            if (messageDigest != null) {
                                byte[] digestBytes = messageDigest.digest(signatureBytes);
                                StringBuilder builder = new StringBuilder();
                                int length = digestBytes.length;

                                for (int i = 0; i < length; ++i) {
                                    byte digestByte = digestBytes[i];
                                    // OR-ing 256 into the unsigned byte yields a three-digit hex
                                    // string whose last two digits are the zero-padded byte: 0x0A
                                    // becomes 10a and then 0a, and -1 becomes 1ff and then ff.
                                    String hex = Integer.toHexString(digestByte & 255 | 256);
                                    builder.append(hex.substring(1, 3));
                                }

                                this.mSig = builder.toString();
                            }
                        } catch (Throwable t) {
                            ULog.handleException(t);
                        }
                    }
                }


                // Connection callbacks are delivered on the main thread, so waiting here on that
                // thread runs out the full ten seconds before mManager can be set.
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
     * Informs the single stored watcher; a supported result whose OUID lookup still comes back
     * empty is reported as failed.
     */
    private void notifyAllListeners(boolean isSupport) {
        try {
            if (isSupport) {
                String uniqueDeviceId = getId("OUID");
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

    public static OpRealSupplier getSingletonInstance() {

        return OpRealSupplier.Holder.singletonInstance;
    }

    public boolean checkSupport(Context context) {
        try {

            PackageInfo pi = context.getPackageManager().getPackageInfo("com.heytap.openid", 0);
            return pi != null;
        } catch (PackageManager.NameNotFoundException e) {
            ULog.handleException(e);
            return false;
        }
    }

    public boolean isSupported() {
        return isSupported;
    }

    /**
     * The fingerprint, key and package name must all be non-empty before the service is asked;
     * otherwise, or on any error, the result is an empty string, never null.
     */
    public final String getId(String key) {
        String id = "";
        try {
            if (!TextUtils.isEmpty(mSig) && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(mPkgName)) {
                String oaid = mManager.getSerID(mPkgName, mSig, key);
                if (!TextUtils.isEmpty(oaid)) {
                    id = oaid;
                }
            }
        } catch (Throwable t) {
            ULog.handleException(t);
        }

        return id;
    }

    private static class Holder {
        private static OpRealSupplier singletonInstance = new OpRealSupplier();

        private Holder() {
        }
    }
}
